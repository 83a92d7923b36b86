/*
 * Posts messages to the main looper and hands each one to the Callback set when it is handled;
 * with none set the message is dropped, and clearCallback also removes queued messages.
 */
package com.ralreza.library.base

import android.os.Handler
import android.os.Looper
import android.os.Message

class YHandler : Handler(Looper.getMainLooper()) {

    interface Callback {
        fun handleMessage(msg: Message)
    }

    private var target: Callback? = null

    fun setCallback(callback: Callback) {
        target = callback
    }

    // pending messages are dropped too
    fun clearCallback() {
        target = null
        removeCallbacksAndMessages(null)
    }

    fun sendMessage(what: Int, obj: Any?) = sendMessage(obtainMessage(what, obj))

    override fun handleMessage(msg: Message) {
        target?.handleMessage(msg)
    }
}
