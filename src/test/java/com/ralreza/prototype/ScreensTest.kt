/*
 * Drives the three list screens end to end under Robolectric against a StubServer on the app's
 * server_url, checking rows, taps, toasts and started activities. Each test starts a screen from a
 * host activity, and launch then builds the activity that was started. waitUntil idles the main
 * looper until replies posted from network threads have arrived. Stopping the server makes the
 * next request fail with a connection error that is expected as a toast.
 */
package com.ralreza.prototype

import android.content.Intent
import android.view.View
import com.ralreza.library.base.YHandler
import com.ralreza.news.lanjingkx.R
import com.ralreza.prototype.data.proto.HongBaoProto.HongBaoGroup
import com.ralreza.prototype.data.proto.RouteProto.Route
import com.ralreza.prototype.hongbaogroups.HongBaoGroupActivity
import com.ralreza.prototype.hongbaolist.*
import com.ralreza.prototype.network.NetModel
import com.ralreza.prototype.readtask.ReadTaskActivity
import org.junit.*
import org.junit.Assert.*
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.*
import stubs.*
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
class ScreensTest {

    /**
     * Only the start of the latest toast is matched, because countdown seconds vary from run to
     * run.
     */
    private fun waitForToast(start: String) = waitUntil { ShadowToast.getTextOfLatestToast()?.startsWith(start) == true }

    @Test
    fun groupsShowCountdownsOnlyAnOpenOneOpensAndFailuresShow() {
        val server = StubServer(listOf(group(1, -60), group(2, 600)), emptyList(), emptyList())
        val route = Route.newBuilder().setPath("r").build()
        HongBaoGroupActivity.start(host(), route)
        val list = listView(launch())
        waitUntil { list.count == 2 }
        assertEquals("group1 已开抢", list.getItemAtPosition(0))
        // The countdown depends on the clock, so any value from 500 to 600 passes.
        assertTrue(list.getItemAtPosition(1).toString().matches(Regex("group2 (5\\d\\d|600)秒后开抢")))
        click(list, 1)
        waitForToast("还有")
        click(list, 0)
        val opened = launch().intent
        // The opened list screen must receive the tapped group and the same route that was given
        // to the groups screen.
        assertEquals(1, HongBaoGroup.parseFrom(opened.getByteArrayExtra(HongBaoListFragment.ARG_HONGBAO_GROUP)).id)
        assertEquals(route, Route.parseFrom(opened.getByteArrayExtra("arg_base_route")))
        server.stop()
        // With the server stopped, the same tap fails and the connection error is toasted.
        click(list, 0)
        waitForToast("Connection refused")
    }

    @Test
    fun hongBaosPageInPollAndGrabAndACallOfAPendingKindIsDropped() {
        val presenter = HongBaoListPresenter(NetModel(app()), YHandler())
        // No server runs yet, so only the pending check is exercised: the second getList is
        // refused while the first is pending, and qiang, a different kind, is still sent.
        assertEquals(1, presenter.getList(1, true))
        assertEquals(0, presenter.getList(1, false))
        assertEquals(1, presenter.qiang(1))

        // Group 1 holds twelve packets: id 12 with 1 left and the rest with 9.
        val server = StubServer(emptyList(), (1..12).map { hongBao(it, if (it == 12) 1 else 9) }, emptyList())
        HongBaoListActivity.start(host(), null, group(1, 0))
        val list = listView(launch())
        // The first page holds ids 12 down to 3, since StubServer sorts by id descending and
        // serves ten per page.
        waitUntil { list.count == 10 }
        assertEquals("hongbao12 剩余1", list.getItemAtPosition(0))
        // Reaching the end of the 10 rows loads page 1, which holds ids 2 and 1.
        shadowOf(list).onScrollListener.onScroll(list, 0, 10, 10)
        waitUntil { list.count == 12 }
        server.add(hongBao(13, 5))
        // Moves the main looper three seconds ahead so the poll fires and asks for packets newer
        // than id 12.
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS)
        waitUntil { list.getItemAtPosition(0) == "hongbao13 剩余5" }
        // Position 1 is now id 12 with 1 left; the server grants (1 + 1) / 2 = 1, leaving 0.
        click(list, 1)
        waitForToast("抢到1")
        click(list, 1)
        // A second grab finds nothing left, and the failure message is toasted.
        waitForToast("红包已抢完")
        server.stop()
    }

    @Test
    fun readingItemsListOnlyBtn1OpensTheUrlAndFailuresShow() {
        val server = StubServer(emptyList(), emptyList(), items())
        ReadTaskActivity.start(host(), null)
        val list = listView(launch())
        waitUntil { list.count == 2 }
        assertEquals("item2", list.getItemAtPosition(1))
        // Position 0 is closed with btn2 and must open nothing, while position 1 is closed with
        // btn1 and must open item2's URL.
        for ((position, button) in listOf(0 to R.id.btn2, 1 to R.id.btn1)) {
            click(list, position)
            waitUntil { ShadowDialog.getLatestDialog()?.isShowing == true }
            val dialog = ShadowDialog.getLatestDialog()
            dialog.findViewById<View>(button)!!.performClick()
            waitUntil { !dialog.isShowing }
        }
        val opened = shadowOf(app()).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, opened.action)
        assertEquals("http://localhost/2", opened.dataString)
        // The absence of a second started activity shows that the btn2 click opened nothing.
        assertNull(shadowOf(app()).nextStartedActivity)
        server.stop()
        // A fresh screen against the stopped server shows the load failure as a toast.
        ReadTaskActivity.start(host(), null)
        launch()
        waitForToast("Connection refused")
    }
}
