/*
 * Returned by NetModel.request; calling cancel suppresses that request's callbacks.
 */
package com.ralreza.prototype.network

fun interface Cancelable {
    fun cancel()
}
