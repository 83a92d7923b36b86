/*
 * Sends each request on a new thread and hands the reply or any exception to the callback on that
 * same thread. The caller gets a Cancelable at once. Cancelling only suppresses callbacks not yet
 * made and leaves the connection running.
 */
package com.ralreza.prototype.network

import android.content.Context
import com.ralreza.news.lanjingkx.R
import java.io.DataInputStream
import java.net.URL
import java.util.concurrent.atomic.AtomicBoolean
import kotlin.concurrent.thread

// POSTs to server_url + path; the reply is code (int), msg (UTF), data
class NetModel(context: Context) {

    private val baseUrl = context.getString(R.string.server_url)

    fun request(path: String, data: ByteArray?, callback: NetCallback): Cancelable {
        val canceled = AtomicBoolean()
        thread {
            try {
                val conn = URL(baseUrl + path).openConnection()
                conn.doOutput = true
                // A null body is written as zero bytes.
                conn.outputStream.use { it.write(data ?: ByteArray(0)) }
                DataInputStream(conn.inputStream).use {
                    val code = it.readInt()
                    val msg = it.readUTF()
                    // Everything after msg is taken as the data, which is empty when nothing
                    // follows.
                    if (!canceled.get()) callback.onSuccess(code, msg, it.readBytes(), null)
                }
            } catch (e: Exception) {
                if (!canceled.get()) callback.onFailure(e)
            }
        }
        return Cancelable { canceled.set(true) }
    }
}
