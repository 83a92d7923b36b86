/*
 * Starts the reading-task screen and, on first creation, shows a ReadTaskFragment built from the
 * route that BaseActivity exposes.
 */
package com.ralreza.prototype.readtask

import android.content.Context
import android.content.Intent
import android.os.Bundle
import com.ralreza.prototype.data.proto.RouteProto
import com.ralreza.prototype.ui.base.BaseActivity

class ReadTaskActivity : BaseActivity() {
    companion object {
        @JvmStatic
        fun start(context: Context?, route: RouteProto.Route?) {
            val intent = Intent(context, ReadTaskActivity::class.java)
            // With a null route no extra is added, and with a null context nothing is started. The
            // route is stored as protobuf bytes.
            route?.let {
                intent.putExtra("arg_base_route", it.toByteArray())
            }
            context?.startActivity(intent)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // A fragment is added only when there is no saved state, so recreating the activity does
        // not add a second copy.
        if (savedInstanceState == null) {
            showFragment(ReadTaskFragment.newInstance(route))
        }
    }
}
