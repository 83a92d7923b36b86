/*
 * Lists reading items by title. Tapping one opens a tips dialog, and only that dialog's btn1 opens
 * the item's URL in a viewing activity. The presenter is created and attached in onViewCreated,
 * loads the items at once, and is detached in onDestroyView.
 */
package com.ralreza.prototype.readtask

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.widget.ListView
import com.ralreza.library.base.YHandler
import com.ralreza.news.lanjingkx.R
import com.ralreza.prototype.data.proto.ReadTaskProto
import com.ralreza.prototype.data.proto.RouteProto
import com.ralreza.prototype.network.NetModel
import com.ralreza.prototype.ui.base.BaseListFragment

class ReadTaskFragment : BaseListFragment<ReadTaskProto.ReadingItem>(), ReadTaskContract.View {

    companion object {
        fun newInstance(route: RouteProto.Route?) = ReadTaskFragment().withRoute(route)
    }

    private lateinit var presenter: ReadTaskContract.Presenter

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        presenter = ReadTaskPresenter(NetModel(view.context), YHandler())
        presenter.attach(this)
        presenter.getItems()
    }

    override fun onDestroyView() {
        presenter.detach()
        super.onDestroyView()
    }

    override fun onListItemClick(l: ListView, v: View, position: Int, id: Long) {
        // Read at tap time so the dialog callback keeps this URL even if the rows are shown again
        // before a button is pressed.
        val url = items[position].url
        ReadTaskTipsDialog.show(requireFragmentManager()) {
            // Clicks on any other view start nothing.
            if (it.id == R.id.btn1) startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)))
        }
    }

    override fun onItems(items: List<ReadTaskProto.ReadingItem>?, exception: Exception?) {
        // Null items mean the load failed, so the message is toasted and the rows stay as they
        // were.
        if (items == null) return toast(exception?.message)
        show(items) { it.title }
    }
}
