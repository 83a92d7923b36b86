/*
 * Fetches reading items over the network and passes the result to the attached view through a
 * YHandler. The network callback parses the response and posts either the item list or an
 * exception under the same message code. handleMessage then sorts the message by its payload type
 * and calls onItems. attach must come first, because it stores the view and registers this
 * presenter as the handler callback.
 */
package com.ralreza.prototype.readtask

import android.os.Message
import com.google.protobuf.InvalidProtocolBufferException
import com.ralreza.library.base.YHandler
import com.ralreza.prototype.data.proto.ReadTaskProto
import com.ralreza.prototype.exception.ResponseException
import com.ralreza.prototype.network.NetCallback
import com.ralreza.prototype.network.NetModel

class ReadTaskPresenter(val netModel: NetModel, val handler: YHandler) : ReadTaskContract.Presenter {

    companion object {
        private const val WHAT_ITEMS = 1
    }

    private var view: ReadTaskContract.View? = null

    override fun attach(view: ReadTaskContract.View) {
        this.view = view
        handler.setCallback(this)
    }

    override fun detach() {
        handler.clearCallback()
    }

    override fun getItems() {
        netModel.request("reading/getItems", null, GetItemsCallback())
    }

    override fun handleMessage(msg: Message) {
        // If no view is attached, the message is dropped.
        val view = view ?: return

        // Messages with any other code are ignored. A payload that is neither an Exception nor a
        // List is also dropped.
        if (msg.what == WHAT_ITEMS) {
            when (val obj = msg.obj) {
                is Exception -> view.onItems(null, obj)
                is List<*> -> view.onItems(obj as List<ReadTaskProto.ReadingItem>, null)
            }
        }
    }

    inner class GetItemsCallback : NetCallback {
        @Throws(InvalidProtocolBufferException::class)
        override fun onSuccess(code: Int, msg: String?, data: ByteArray?, cacheKey: String?) {
            // Only code 1 counts as success. Any other code is turned into a ResponseException and
            // takes the same path as a network failure.
            if (code == 1) {
                // A parse failure is thrown out of onSuccess and does not go through onFailure.
                val readingItemList = ReadTaskProto.ReadingItem.ReadingItemList.parseFrom(data)
                handler.sendMessage(WHAT_ITEMS, readingItemList.itemsList)
            } else onFailure(ResponseException(code, msg))
        }

        override fun onFailure(e: Exception) {
            handler.sendMessage(WHAT_ITEMS, e)
        }
    }
}
