package com.ralreza.prototype.readtask

import com.ralreza.prototype.BasePresenter
import com.ralreza.prototype.BaseView
import com.ralreza.prototype.data.proto.ReadTaskProto

/**
 * Pairs the reading-task list screen with a presenter that loads its items, and each getItems call
 * answers through onItems.
 */
interface ReadTaskContract {
    interface View : BaseView<Presenter> {
        /**
         * Called with either the items or the exception, the other null.
         */
        fun onItems(items: List<ReadTaskProto.ReadingItem>?, exception: Exception?)
    }

    interface Presenter : BasePresenter<View> {
        fun getItems()
    }
}
