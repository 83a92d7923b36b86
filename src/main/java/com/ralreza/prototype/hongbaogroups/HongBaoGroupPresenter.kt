/*
 * Fetches the red-envelope group list and a group's grab right through NetModel. Network callbacks
 * only post messages to the handler. handleMessage, which attach installs as the handler callback,
 * unpacks each message by its what code, calls the view and clears the matching Cancelable. Each
 * request kind keeps one Cancelable field as a guard, so a second call is ignored while one is
 * pending. detach removes the handler callback and cancels both requests.
 */
package com.ralreza.prototype.hongbaogroups

import android.os.Message
import com.ralreza.library.base.YHandler
import com.ralreza.prototype.exception.ResponseException
import com.ralreza.prototype.data.proto.HongBaoProto.GrabHongBaoRequest
import com.ralreza.prototype.data.proto.HongBaoProto.HongBaoGroup
import com.ralreza.prototype.data.proto.HongBaoProto.QueryRightResponse
import com.ralreza.prototype.network.Cancelable
import com.ralreza.prototype.network.NetCallback
import com.ralreza.prototype.network.NetModel

/**
 * 群红包Presenter
 */
class HongBaoGroupPresenter(
        private val netModel: NetModel,
        private val handler: YHandler
) : HongBaoGroupContract.Presenter {

    companion object {

        /**
         * These are message what codes; handleMessage uses them to tell the two result kinds
         * apart.
         */
        private const val GetGroupList = 1
        private const val QueryRight = 2
    }

    private var getGroupCancelable: Cancelable? = null
    private var queryRightCancelable: Cancelable? = null

    private var view: HongBaoGroupContract.View? = null

    /**
     * Turns the raw response into a group list or an exception and posts it through the handler
     * instead of calling the view directly.
     */
    inner class GetGroupListCallback : NetCallback {

        override fun onSuccess(code: Int, msg: String?, data: ByteArray?, cacheKey: String?) {
            // Only code 1 counts as success here; any other code becomes a ResponseException.
            if (code == 1) {
                try {
                    val groups = ArrayList<HongBaoGroup>()
                    val groupList = HongBaoGroup.HongBaoGroupList.parseFrom(data)
                    // Current time in whole seconds, for example 5250 ms becomes 5.
                    val now = (System.currentTimeMillis() / 1000).toInt()
                    // 时间戳转换为相对当前时间的秒数
                    groupList.groupsList.forEach {
                        // The countdown is the seconds remaining. A timestamp of now+90 gives 90,
                        // and a past timestamp gives a negative value.
                        val item = it.toBuilder().setCountdown(it.timestamp - now).build()
                        groups.add(item)
                    }
                    handler.sendMessage(GetGroupList, groups)
                } catch (e: Exception) {
                    // A parse failure is reported like a network failure, so the view still gets a
                    // result and the guard is reset.
                    onFailure(e)
                }
            } else {
                onFailure(ResponseException(code, msg))
            }
        }

        override fun onFailure(e: Exception?) {
            handler.sendMessage(GetGroupList, e)
        }
    }

    override fun getGroupList() {
        // Only one group request runs at a time; the guard resets when its result message is
        // handled or on detach.
        if (getGroupCancelable != null) return
        getGroupCancelable = netModel.request("hongBao/getGroupList", null, GetGroupListCallback())
    }

    /**
     * Keeps the queried group so the answer is delivered as that group, either enriched or
     * unchanged.
     */
    inner class QueryRightCallback(private val group: HongBaoGroup) : NetCallback {

        override fun onSuccess(code: Int, msg: String?, data: ByteArray?, cacheKey: String?) {
            when (code) {
                // Code 0 carries a QueryRightResponse that is merged into a copy of the group.
                // Code 1 returns the group as it was, with no query result.
                0 -> {
                    val queryResult = QueryRightResponse.parseFrom(data)
                    handler.sendMessage(QueryRight, group.toBuilder().setQueryResult(queryResult).build())
                }
                1 -> {
                    handler.sendMessage(QueryRight, group)
                }
                else -> onFailure(ResponseException(code, msg))
            }
        }

        override fun onFailure(e: Exception?) {
            handler.sendMessage(QueryRight, e)
        }
    }

    override fun queryRight(group: HongBaoGroup) {
        // Ignored while a previous query is pending, even if the new query is for a different
        // group.
        if (queryRightCancelable != null) return
        val request = GrabHongBaoRequest.newBuilder().setId(group.id).build()
        queryRightCancelable = netModel.request("hongBao/qiangWenHao", request.toByteArray(), QueryRightCallback(group))
    }

    override fun attach(view: HongBaoGroupContract.View) {
        this.view = view
        // Results reach the view only through this handler callback.
        handler.setCallback(this)
    }

    override fun detach() {
        // Stops result delivery first, then cancels and clears both pending requests.
        handler.clearCallback()
        getGroupCancelable?.cancel()
        queryRightCancelable?.cancel()
        getGroupCancelable = null
        queryRightCancelable = null
    }

    override fun handleMessage(msg: Message) {
        view?.apply {
            when (msg.what) {
                GetGroupList -> {
                    val obj = msg.obj
                    if (obj is Exception) {
                        onGroupList(null, obj)
                    } else if (obj is List<*>) {
                        // This unchecked cast holds because GetGroupList messages carry either the
                        // ArrayList built in GetGroupListCallback or an exception.
                        onGroupList(obj as List<HongBaoGroup>, null)
                    }
                    // Reset after delivery so the next getGroupList call can start a new request.
                    getGroupCancelable = null
                }
                QueryRight -> {
                    val obj = msg.obj
                    if (obj is Exception) {
                        onQueryRight(null, obj)
                    } else if (obj is HongBaoGroup) {
                        onQueryRight(obj, null)
                    }
                    // Reset after delivery so queryRight accepts a new query.
                    queryRightCancelable = null
                }
            }
        }
    }
}
