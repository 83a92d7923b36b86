/*
 * Pairs the red-packet list screen with its presenter, and each Presenter call answers later
 * through the matching View callback.
 */
package com.ralreza.prototype.hongbaolist

import com.ralreza.prototype.BasePresenter
import com.ralreza.prototype.BaseView
import com.ralreza.prototype.data.proto.HongBaoProto

interface HongBaoListContract {
    interface Presenter : BasePresenter<View> {
        /**
         * HongBaoListPresenter returns 1 when a request was sent and 0 when one of the same kind
         * was still pending. With refresh true it asks for page 0, and with false it asks for the
         * next page.
         */
        fun getList(groupId: Int, refresh: Boolean): Int
        fun getLeast(groupId: Int, leastId: Int): Int
        fun qiang(hongbaoId: Int): Int
    }

    /**
     * Each callback pairs with a Presenter call and takes a nullable result and a nullable
     * exception.
     */
    interface View : BaseView<Presenter> {
        fun onGetList(append: Boolean, hongBaoList: List<HongBaoProto.HongBao>?, exception: Exception?)
        fun onGetLeastHongBao(hongbao: HongBaoProto.HongBao?, exception: Exception?)
        fun onQiangResult(response: HongBaoProto.QiangHongBaoResponse?, exception: Exception?)
    }
}
