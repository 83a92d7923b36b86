/*
 * Pairs the group red-envelope view and presenter. The view asks the presenter for the group list
 * or a group's grab right. Each answer comes back through a view callback that carries either data
 * or an exception, with the other argument null.
 */
package com.ralreza.prototype.hongbaogroups

import com.ralreza.prototype.BasePresenter
import com.ralreza.prototype.BaseView
import com.ralreza.prototype.data.proto.HongBaoProto.HongBaoGroup

/**
 * 群红包Contract
 */
interface HongBaoGroupContract {

    interface View : BaseView<Presenter> {

        /**
         * 获取群列表回调
         */
        fun onGroupList(groups: List<HongBaoGroup>?, exception: Exception?)

        /**
         * 查询抢红包权限回调
         */
        fun onQueryRight(group: HongBaoGroup?, exception: Exception?)
    }

    interface Presenter : BasePresenter<View> {

        /**
         * 获取群列表
         */
        fun getGroupList()

        /**
         * 查询抢红包权限
         */
        fun queryRight(group: HongBaoGroup)
    }
}
