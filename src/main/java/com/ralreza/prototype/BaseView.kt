package com.ralreza.prototype

/**
 * 原型基础View
 */
interface BaseView<T>
