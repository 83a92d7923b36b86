/*
 * Launches a screen holding one hong bao list fragment, handing it the group and an optional route
 * as byte arrays in the intent.
 */
package com.ralreza.prototype.hongbaolist

import android.content.Context
import android.content.Intent
import android.os.Bundle
import com.ralreza.prototype.data.proto.HongBaoProto
import com.ralreza.prototype.data.proto.RouteProto
import com.ralreza.prototype.ui.base.BaseActivity

class HongBaoListActivity : BaseActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Only on first creation, because after recreation the system restores the existing
        // fragment and adding another would stack a duplicate.
        if (savedInstanceState == null) {
            showFragment(HongBaoListFragment.newInstance(route, intent.getSerializableExtra(HongBaoListFragment.ARG_HONGBAO_GROUP)))
        }
    }

    companion object {
        fun start(context: Context, route: RouteProto.Route?, group: HongBaoProto.HongBaoGroup) {
            val intent = Intent(context, HongBaoListActivity::class.java)
            intent.putExtra(HongBaoListFragment.ARG_HONGBAO_GROUP, group.toByteArray())
            // A null route leaves this extra absent.
            route?.let { intent.putExtra("arg_base_route", route.toByteArray()) }
            context.startActivity(intent)
        }
    }
}
