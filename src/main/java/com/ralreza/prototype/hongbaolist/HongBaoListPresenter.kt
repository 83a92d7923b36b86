/*
 * Runs the red-packet list requests through NetModel and routes each reply back to the main thread
 * through YHandler, using the request kind as the message's what. At most one request of each kind
 * is in flight. pending holds its Cancelable until handleMessage clears it, and a repeat call made
 * meanwhile returns 0 and sends nothing. handleMessage ignores messages until attach has set a
 * view. detach cancels all pending requests and discards replies already queued.
 */
package com.ralreza.prototype.hongbaolist

import android.os.Message
import com.google.protobuf.MessageLite
import com.ralreza.library.base.YHandler
import com.ralreza.prototype.data.proto.HongBaoProto.*
import com.ralreza.prototype.exception.ResponseException
import com.ralreza.prototype.network.Cancelable
import com.ralreza.prototype.network.NetCallback
import com.ralreza.prototype.network.NetModel

class HongBaoListPresenter(private val netModel: NetModel, private val handler: YHandler) : HongBaoListContract.Presenter {

    companion object {
        /**
         * These kind codes are also message what values and indices into pending, so they must
         * stay within 0 to 2.
         */
        private const val GetList = 0
        private const val GetLeast = 1
        private const val Qiang = 2
    }

    private val pending = arrayOfNulls<Cancelable>(3)
    /**
     * Records whether the GetList in flight continues the loaded pages; it is set when the request
     * is issued and read when its reply arrives.
     */
    private var append = false
    // pages loaded, empty ones not counted
    private var pages = 0

    private var view: HongBaoListContract.View? = null

    // code 1 sends the parsed data as [what]; other codes fail
    private fun request(what: Int, path: String, request: MessageLite, parse: (ByteArray) -> Any?): Int {
        // A kind already in flight is refused with 0, and the call's arguments are discarded
        // rather than queued.
        if (pending[what] != null) return 0
        pending[what] = netModel.request(path, request.toByteArray(), object : NetCallback {
            override fun onSuccess(code: Int, msg: String?, data: ByteArray?, cacheKey: String?) {
                // This runs on NetModel's worker thread, so parsing happens off the main thread.
                // If parse throws, the exception leaves onSuccess, lands in NetModel's catch, and
                // comes back through onFailure.
                if (code == 1) handler.sendMessage(what, parse(data!!)) else onFailure(ResponseException(code, msg))
            }

            override fun onFailure(e: Exception?) {
                // The exception itself becomes the message obj, and handleMessage tells failure
                // from success by its type.
                handler.sendMessage(what, e)
            }
        })
        return 1
    }

    override fun getList(groupId: Int, refresh: Boolean): Int {
        // append is set only when no GetList is pending, so a refused call cannot change the mode
        // of the one in flight.
        if (pending[GetList] == null) append = !refresh
        // Pages count from 0, so after two non-empty pages pages is 2 and the next request asks
        // for page 2, the third one.
        val request = HongBaoListRequest.newBuilder().setGroupId(groupId).setPage(if (refresh) 0 else pages).build()
        return request(GetList, "hongBao/getList", request) { HongBao.HongBaoList.parseFrom(it).itemsList }
    }

    override fun getLeast(groupId: Int, leastId: Int): Int {
        val request = HongBaoListRequest.newBuilder().setGroupId(groupId).setLeastId(leastId).build()
        // An empty body means there is no newer packet and travels on as a null result.
        return request(GetLeast, "hongBao/getLeast", request) { if (it.isEmpty()) null else HongBao.parseFrom(it) }
    }

    override fun qiang(hongbaoId: Int): Int =
            request(Qiang, "hongBao/qiang", GrabHongBaoRequest.newBuilder().setId(hongbaoId).build()) { QiangHongBaoResponse.parseFrom(it) }

    override fun attach(view: HongBaoListContract.View) {
        this.view = view
        handler.setCallback(this)
    }

    override fun detach() {
        handler.clearCallback()
        // Cancelling stops callbacks that have not fired yet, and clearing pending lets every kind
        // be requested again.
        pending.forEach { it?.cancel() }
        pending.fill(null)
    }

    override fun handleMessage(msg: Message) {
        val view = view ?: return
        // The slot is cleared before the view is called, so the view may issue the next request of
        // the same kind from inside its callback.
        pending[msg.what] = null
        val exception = msg.obj as? Exception
        // A null obj, as from getLeast with nothing newer, leaves both result and exception null.
        val result = if (exception == null) msg.obj else null
        when (msg.what) {
            GetList -> {
                val list = result as List<HongBao>?
                if (list != null) pages = (if (append) pages else 0) + if (list.isEmpty()) 0 else 1
                view.onGetList(append, list, exception)
            }
            GetLeast -> view.onGetLeastHongBao(result as HongBao?, exception)
            Qiang -> view.onQiangResult(result as QiangHongBaoResponse?, exception)
        }
    }
}
