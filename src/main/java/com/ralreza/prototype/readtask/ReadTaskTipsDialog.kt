/*
 * Shows a dialog of read-task tips with two buttons. Both buttons go to one listener, which is
 * given through show, and the dialog closes after either click.
 */
package com.ralreza.prototype.readtask

import android.os.Bundle
import android.support.v4.app.FragmentManager
import android.view.View
import com.ralreza.news.lanjingkx.R
import com.ralreza.prototype.ui.base.BaseDialog

class ReadTaskTipsDialog : BaseDialog(), View.OnClickListener {
    /**
     * This is set only by show. If the dialog is created any other way, it is null and clicks just
     * dismiss it.
     */
    private var listener: ((View) -> Unit)? = null

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The !! calls throw if the layout lacks either id.
        view.findViewById<View>(R.id.btn1)!!.setOnClickListener(this)
        view.findViewById<View>(R.id.btn2)!!.setOnClickListener(this)
    }

    override fun onClick(v: View) {
        // The clicked view is passed on, so the caller can tell btn1 from btn2 by its id.
        listener?.invoke(v)
        dismiss()
    }

    override fun getLayoutId() = R.layout.dialog_read_task_tips

    companion object {
        @JvmStatic
        fun show(fragmentManager: FragmentManager, listener: (View) -> Unit) {
            val dialog = ReadTaskTipsDialog()
            dialog.listener = listener
            dialog.show(fragmentManager, "ReadTaskTipsDialog")
        }
    }
}
