/*
 * Shows one group's red packets, loads more pages as the list is scrolled to its end, polls for a
 * newer packet every three seconds, and grabs a packet on tap. The group arrives as serialized
 * bytes in the arguments. onViewCreated attaches the presenter, loads page 0 and starts the poll.
 * onDestroyView removes the poll before detaching; otherwise the poll would keep calling a
 * detached presenter and re-posting itself.
 */
package com.ralreza.prototype.hongbaolist

import android.os.Bundle
import android.view.View
import android.widget.AbsListView
import android.widget.ListView
import com.ralreza.library.base.YHandler
import com.ralreza.prototype.data.proto.HongBaoProto.*
import com.ralreza.prototype.data.proto.RouteProto
import com.ralreza.prototype.network.NetModel
import com.ralreza.prototype.ui.base.BaseListFragment
import java.io.Serializable

class HongBaoListFragment : BaseListFragment<HongBao>(), HongBaoListContract.View {

    companion object {
        const val ARG_HONGBAO_GROUP = "arg_hongbao_group"

        fun newInstance(route: RouteProto.Route?, group: Serializable?) =
                HongBaoListFragment().withRoute(route).apply { arguments!!.putByteArray(ARG_HONGBAO_GROUP, group as ByteArray) }
    }

    private lateinit var presenter: HongBaoListContract.Presenter
    /**
     * Parsed once on first use, which comes after newInstance has stored the bytes.
     */
    private val groupId by lazy { HongBaoGroup.parseFrom(arguments!!.getByteArray(ARG_HONGBAO_GROUP)).id }

    // asks for a newer red packet every 3 seconds
    private val pollLeast: Runnable = Runnable {
        // Sends the id of the top row, where onGetLeastHongBao puts each newer packet, or 0 while
        // the list is empty.
        presenter.getLeast(groupId, items.firstOrNull()?.id ?: 0)
        // Re-posts itself, so polling goes on until onDestroyView removes it; a getLeast made
        // while one is pending is refused by the presenter.
        listView.postDelayed(pollLeast, 3000)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        presenter = HongBaoListPresenter(NetModel(view.context), YHandler())
        presenter.attach(this)
        presenter.getList(groupId, true)
        listView.postDelayed(pollLeast, 3000)
        listView.setOnScrollListener(object : AbsListView.OnScrollListener {
            override fun onScrollStateChanged(view: AbsListView, scrollState: Int) {}

            override fun onScroll(view: AbsListView, first: Int, visibleCount: Int, totalCount: Int) {
                // This fires on every scroll callback that reaches the end. The presenter refuses
                // repeats while a page is pending. totalCount > 0 keeps an empty list, where 0 + 0
                // >= 0 always holds, from asking for page after page.
                if (totalCount > 0 && first + visibleCount >= totalCount) presenter.getList(groupId, false)
            }
        })
    }

    override fun onDestroyView() {
        listView.removeCallbacks(pollLeast)
        presenter.detach()
        super.onDestroyView()
    }

    override fun onListItemClick(l: ListView, v: View, position: Int, id: Long) {
        presenter.qiang(items[position].id)
    }

    override fun onGetList(append: Boolean, hongBaoList: List<HongBao>?, exception: Exception?) {
        if (hongBaoList == null) return toast(exception?.message)
        // an empty next page must not trigger another load
        if (hongBaoList.isNotEmpty() || !append) showHongBaos(if (append) items + hongBaoList else hongBaoList)
    }

    override fun onGetLeastHongBao(hongbao: HongBao?, exception: Exception?) {
        // An error is toasted, while a null packet with no exception just means nothing newer
        // arrived.
        if (exception != null) toast(exception.message)
        // Prepended, so it becomes the top row that the next poll sends as leastId.
        hongbao?.let { showHongBaos(listOf(it) + items) }
    }

    override fun onQiangResult(response: QiangHongBaoResponse?, exception: Exception?) =
            toast(response?.let { "抢到${it.amount}" } ?: exception?.message)

    private fun showHongBaos(list: List<HongBao>) = show(list) { "${it.title} 剩余${it.left}" }
}
