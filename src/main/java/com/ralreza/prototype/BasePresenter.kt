package com.ralreza.prototype

import com.ralreza.library.base.YHandler

/**
 * 原型基础Presenter
 */
interface BasePresenter<T> : YHandler.Callback {

    /**
     * 依附View [T]
     */
    fun attach(view: T)

    /**
     * 取消依附View
     */
    fun detach()
}
