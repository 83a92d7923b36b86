/*
 * Lists red-packet groups with a countdown or an open label and, on a tap, asks the presenter
 * whether that group's list may be opened. The presenter is built and attached in onViewCreated
 * before getGroupList is called, and it is detached in onDestroyView. Results come back through
 * onGroupList and onQueryRight.
 */
package com.ralreza.prototype.hongbaogroups

import android.os.Bundle
import android.view.View
import android.widget.ListView
import com.ralreza.library.base.YHandler
import com.ralreza.prototype.data.proto.HongBaoProto.HongBaoGroup
import com.ralreza.prototype.data.proto.RouteProto
import com.ralreza.prototype.hongbaolist.HongBaoListActivity
import com.ralreza.prototype.network.NetModel
import com.ralreza.prototype.ui.base.BaseListFragment

class HongBaoGroupFragment : BaseListFragment<HongBaoGroup>(), HongBaoGroupContract.View {

    companion object {
        fun newInstance(route: RouteProto.Route?) = HongBaoGroupFragment().withRoute(route)
    }

    private lateinit var presenter: HongBaoGroupContract.Presenter

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        presenter = HongBaoGroupPresenter(NetModel(view.context), YHandler())
        presenter.attach(this)
        presenter.getGroupList()
    }

    override fun onDestroyView() {
        presenter.detach()
        super.onDestroyView()
    }

    override fun onListItemClick(l: ListView, v: View, position: Int, id: Long) = presenter.queryRight(items[position])

    override fun onGroupList(groups: List<HongBaoGroup>?, exception: Exception?) {
        // A null list means the request failed, so the exception's message is toasted and the rows
        // stay as they were.
        if (groups == null) return toast(exception?.message)
        // A countdown of 0 or less shows the group as open; for example, a countdown of 30 gives
        // the name followed by "30秒后开抢".
        show(groups) { if (it.countdown > 0) "${it.name} ${it.countdown}秒后开抢" else "${it.name} 已开抢" }
    }

    override fun onQueryRight(group: HongBaoGroup?, exception: Exception?) = when {
        group == null -> toast(exception?.message)
        // When a query result is present the list screen is not started, and its msg is toasted
        // instead.
        group.hasQueryResult() -> toast(group.queryResult.msg)
        else -> HongBaoListActivity.start(requireContext(), route, group)
    }
}
