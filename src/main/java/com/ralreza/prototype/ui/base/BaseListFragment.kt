/*
 * Shows items as one text row each and keeps items aligned with the rows, so a tapped position
 * indexes items directly. show must wait for onViewCreated, which creates the adapter. The route
 * lives as bytes in the arguments and is parsed again on every read.
 */
package com.ralreza.prototype.ui.base

import android.os.Bundle
import android.support.v4.app.ListFragment
import android.view.View
import android.widget.ArrayAdapter
import android.widget.Toast
import com.ralreza.prototype.data.proto.RouteProto

abstract class BaseListFragment<T> : ListFragment() {

    private lateinit var adapter: ArrayAdapter<String>
    var items: List<T> = emptyList()

    val route: RouteProto.Route? get() = arguments?.getByteArray("arg_base_route")?.let { RouteProto.Route.parseFrom(it) }

    fun withRoute(route: RouteProto.Route?) = apply {
        // Always replaces the arguments with a new Bundle, so callers may add to arguments
        // afterwards; a null route leaves the Bundle empty.
        arguments = Bundle().apply { route?.let { putByteArray("arg_base_route", it.toByteArray()) } }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        adapter = ArrayAdapter(view.context, android.R.layout.simple_list_item_1)
        listAdapter = adapter
    }

    fun show(items: List<T>, label: (T) -> String) {
        this.items = items
        adapter.clear()
        adapter.addAll(items.map(label))
    }

    fun toast(text: String?) = Toast.makeText(context, text, Toast.LENGTH_SHORT).show()
}
