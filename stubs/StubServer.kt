// Stand-ins: StubServer, the app's server at server_url, answering from the data handed to it; RunApp,
// the start, playing the host's part under Robolectric. The tests share the helpers.
package stubs

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.support.v4.app.*
import android.widget.ListView
import com.google.protobuf.MessageLite
import com.ralreza.news.lanjingkx.R
import com.ralreza.prototype.data.proto.HongBaoProto.*
import com.ralreza.prototype.data.proto.ReadTaskProto.ReadingItem
import com.ralreza.prototype.hongbaogroups.HongBaoGroupActivity
import com.ralreza.prototype.readtask.ReadTaskActivity
import com.sun.net.httpserver.HttpServer
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.*
import org.robolectric.Shadows.shadowOf
import java.io.*
import java.net.*
import java.util.concurrent.CopyOnWriteArrayList

class StubServer(groups: List<HongBaoGroup>, packets: List<HongBao>, items: List<ReadingItem>) {

    private val hongBaos = CopyOnWriteArrayList(packets)
    private val server = HttpServer.create(InetSocketAddress("127.0.0.1", URL(app().getString(R.string.server_url)).port), 0)

    init {
        answer("hongBao/getGroupList") { reply(1, HongBaoGroup.HongBaoGroupList.newBuilder().addAllGroups(groups).build()) }
        answer("hongBao/qiangWenHao") { body ->
            val group = groups.find { it.id == GrabHongBaoRequest.parseFrom(body).id } ?: return@answer reply(2, msg = "群不存在")
            val left = group.timestamp - System.currentTimeMillis() / 1000
            if (left <= 0) reply(1) else reply(0, QueryRightResponse.newBuilder().setMsg("还有${left}秒开抢").build())
        }
        answer("hongBao/getList") { body ->
            val request = HongBaoListRequest.parseFrom(body)
            val page = hongBaos.filter { it.groupId == request.groupId }.sortedByDescending { it.id }.drop(request.page * 10).take(10)
            reply(1, HongBao.HongBaoList.newBuilder().addAllItems(page).build())
        }
        answer("hongBao/getLeast") { body ->
            val request = HongBaoListRequest.parseFrom(body)
            reply(1, hongBaos.filter { it.groupId == request.groupId && it.id > request.leastId }.maxByOrNull { it.id })
        }
        answer("hongBao/qiang") { body ->
            val id = GrabHongBaoRequest.parseFrom(body).id
            val index = hongBaos.indexOfFirst { it.id == id && it.left > 0 }
            if (index < 0) return@answer reply(2, msg = "红包已抢完")
            val amount = (hongBaos[index].left + 1) / 2
            hongBaos[index] = hongBaos[index].toBuilder().setLeft(hongBaos[index].left - amount).build()
            reply(1, QiangHongBaoResponse.newBuilder().setAmount(amount).build())
        }
        answer("reading/getItems") { reply(1, ReadingItem.ReadingItemList.newBuilder().addAllItems(items).build()) }
        server.start()
    }

    fun add(hongBao: HongBao) = hongBaos.add(hongBao)

    fun stop() = server.stop(0)

    private fun reply(code: Int, data: MessageLite? = null, msg: String = "") = ByteArrayOutputStream().also {
        DataOutputStream(it).apply { writeInt(code); writeUTF(msg); data?.writeTo(this) }
    }.toByteArray()

    private fun answer(path: String, handle: (ByteArray) -> ByteArray) = server.createContext("/$path") { exchange ->
        val body = handle(exchange.requestBody.readBytes())
        exchange.sendResponseHeaders(200, body.size.toLong())
        exchange.responseBody.use { it.write(body) }
    }
}

@RunWith(RobolectricTestRunner::class)
class RunApp {

    @Test
    fun run() {
        val server = StubServer(listOf(group(1, -60), group(2, 600)), emptyList(), items())
        HongBaoGroupActivity.start(host(), null)
        print()
        ReadTaskActivity.start(host(), null)
        print()
        server.stop()
    }

    private fun print() = listView(launch()).apply {
        waitUntil { count > 0 }
        println((0 until count).joinToString(" | ") { getItemAtPosition(it).toString() })
    }
}

fun app() = RuntimeEnvironment.getApplication()

fun group(id: Int, fromNow: Int): HongBaoGroup = HongBaoGroup.newBuilder().setId(id).setName("group$id")
        .setTimestamp((System.currentTimeMillis() / 1000).toInt() + fromNow).build()

fun hongBao(id: Int, left: Int): HongBao = HongBao.newBuilder().setId(id).setGroupId(1).setTitle("hongbao$id").setLeft(left).build()

fun items() = (1..2).map { ReadingItem.newBuilder().setTitle("item$it").setUrl("http://localhost/$it").build() }

fun host(): Activity = Robolectric.buildActivity(Activity::class.java).setup().get()

// shows the activity that the app starts
fun launch(): FragmentActivity {
    var intent: Intent? = null
    waitUntil { shadowOf(app()).nextStartedActivity.also { intent = it } != null }
    val type = Class.forName(intent!!.component!!.className).asSubclass(Activity::class.java)
    return Robolectric.buildActivity(type, intent).setup().get() as FragmentActivity
}

fun listView(activity: FragmentActivity) = (activity.supportFragmentManager.fragments[0] as ListFragment).listView

fun click(list: ListView, position: Int) = list.performItemClick(list.adapter.getView(position, null, list), position, 0)

fun waitUntil(condition: () -> Boolean) {
    val end = System.currentTimeMillis() + 5000
    while (!condition()) {
        check(System.currentTimeMillis() < end) { "timed out" }
        shadowOf(Looper.getMainLooper()).idle()
        Thread.sleep(10)
    }
}
