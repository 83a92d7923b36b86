/*
 * Hosts one fragment filling the content view and reads a route from the intent extra that uses
 * the same key as BaseListFragment; the route is null without it.
 */
package com.ralreza.prototype.ui.base

import android.support.v4.app.Fragment
import android.support.v4.app.FragmentActivity
import com.ralreza.prototype.data.proto.RouteProto

open class BaseActivity : FragmentActivity() {

    val route: RouteProto.Route? by lazy { intent.getByteArrayExtra("arg_base_route")?.let { RouteProto.Route.parseFrom(it) } }

    fun showFragment(fragment: Fragment) {
        supportFragmentManager.beginTransaction().replace(android.R.id.content, fragment).commit()
    }
}
