/*
 * Hosts the group red-envelope screen. start launches it and stores the route's serialized bytes
 * in the intent when a route is given. onCreate shows a HongBaoGroupFragment built from route.
 */
package com.ralreza.prototype.hongbaogroups

import android.content.Context
import android.content.Intent
import android.os.Bundle
import com.ralreza.prototype.data.proto.RouteProto
import com.ralreza.prototype.ui.base.BaseActivity

/**
 * 群红包Activity
 */
class HongBaoGroupActivity : BaseActivity() {

    companion object {

        fun start(context: Context, route: RouteProto.Route?) {
            val intent = Intent(context, HongBaoGroupActivity::class.java)
            // When route is null, no extra is added.
            route?.apply {
                intent.putExtra("arg_base_route", this.toByteArray())
            }
            context.startActivity(intent)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Skipped when restoring from saved state, so the fragment is created only on first
        // launch.
        if (savedInstanceState == null) {
            showFragment(HongBaoGroupFragment.newInstance(route))
        }
    }
}
