/*
 * Runs ImConnectionService against a StubServer with ImSocket and ChatRoutes on loopback and
 * checks what it sends and reports: the login frame, connection states, pushed messages, a kick,
 * route switching, network changes and the wake lock. The pageEvents hook collects each type and
 * JSON pair the service emits, while states() and logins() read those events and the frames
 * ImSocket received. setUp stores a session before start() creates the service, and the login
 * frame must carry that session's token.
 */
package com.cylelio.im.service

import android.content.Context
import android.net.ConnectivityManager
import app.media.LoginInfo
import app.media.ServerEndpoints
import app.media.SessionStore
import com.cylelio.im.data.ImStore
import java.net.ServerSocket
import java.util.concurrent.CopyOnWriteArrayList
import kotlinx.coroutines.runBlocking
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import org.json.JSONArray
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ServiceController
import org.robolectric.shadows.ShadowNetwork
import stub.ChatRoutes
import stub.ImSocket
import stub.StubServer
import stub.StubUser

/** The IM connection service against the stand-in server on loopback. */
@RunWith(RobolectricTestRunner::class)
class ImConnectionServiceTest {
    private val context: Context = RuntimeEnvironment.getApplication()
    /**
     * These fields are built per test instance, so each test gets its own started server with both
     * handlers added.
     */
    private val server = StubServer().start()
    private val im = ImSocket(server.state).also { server.add(it).add(ChatRoutes(server.state)) }
    /**
     * A CopyOnWriteArrayList, so waitFor can read it while the hook appends.
     */
    private val events = CopyOnWriteArrayList<Pair<String, String>>()
    private lateinit var controller: ServiceController<ImConnectionService>
    private lateinit var user: StubUser
    private lateinit var token: String

    @Before
    fun setUp() {
        useRoutes(server.route())
        user = addUser("alice")
        token = server.state.issueTokens(user).getString("accessToken")
        SessionStore(context).saveSession(LoginInfo(token, "", user.toJson().toString()))
        // The casts throw if the service passes anything but strings for type or json.
        ImConnectionService.pageEvents = { type: Any?, json: Any? -> events += type as String to json as String }
    }

    @After
    fun tearDown() {
        // controller exists only if the test called start().
        if (::controller.isInitialized) controller.destroy()
        ImConnectionService.pageEvents = null
        server.close()
    }

    @Test
    fun loginFrameCarriesTokenAndDeviceAndTheAckStartsHeartbeats() {
        start()
        // cmd 0 is the login frame; cmd 1 frames follow once the service is online.
        waitFor { im.frames.any { it.optInt("cmd") == 0 } }
        val login = im.frames.first { it.optInt("cmd") == 0 }.getJSONObject("data")
        assertEquals(token, login.getString("accessToken"))
        assertEquals(SessionStore(context).deviceId, login.getString("devId"))
        waitFor { states().lastOrNull() == "online" }
        waitFor { im.frames.any { it.optInt("cmd") == 1 } }
        // Exactly two states: no retry or drop happened.
        assertEquals(listOf("connecting", "online"), states())
    }

    @Test
    fun pushedPrivateMessageIsStoredAndSentToThePage() {
        val service = start()
        waitFor { states().lastOrNull() == "online" }
        val bob = addUser("bob")
        val bobToken = server.state.issueTokens(bob).getString("accessToken")
        // Bob becomes alice's friend through the REST routes before sending her a private message.
        val request = call(bobToken, "POST", "/friend/requests", JSONObject().put("friendId", user.id)) as JSONObject
        call(token, "PUT", "/friend/requests/${request.getLong("id")}/accept", JSONObject())
        call(bobToken, "POST", "/message/private/send", JSONObject().put("recvId", user.id).put("type", 0).put("content", "hi").put("tmpId", 1))

        waitFor { events.any { it.first == "ws.message" } }
        val event = JSONObject(events.first { it.first == "ws.message" }.second)
        // The page gets the raw push with cmd 3, and the store holds it under alice's account and
        // the private conversation key with bob.
        assertEquals(3, event.getInt("cmd"))
        assertEquals("hi", event.getJSONObject("data").getString("content"))
        val stored = runBlocking { ImStore.get(service).pageMessages(user.id, ImStore.convKey(1, bob.id), 20, 0) }
        assertEquals(listOf("hi"), stored.map { it.content })
    }

    @Test
    fun kickClearsTheSessionTellsThePageAndStops() {
        val service = start()
        waitFor { states().lastOrNull() == "online" }
        im.kick(user.id)
        waitFor { shadowOf(service).isStoppedBySelf }
        assertTrue(events.any { it.first == "auth.kicked" })
        // Both a fresh SessionStore and the shared SessionStore.get instance must see the session
        // gone.
        assertNull(SessionStore(context).session)
        assertNull(SessionStore.get(context).session)
        assertEquals("offline", states().last())
    }

    @Test
    fun twoFailedConnectsSwitchTheRoute() {
        // The first route's socket address is a port nothing listens on.
        val dead = ServerSocket(0).use { it.localPort }
        val deadWsUrl = server.server.url("/im").newBuilder().port(dead).build().toString().replaceFirst("http", "ws")
        useRoutes(server.route("dead").put("wsUrl", deadWsUrl), server.route("live", 2))
        start()
        // A retry waits until 10 s after the previous attempt started: the second failure comes
        // after about 10 s, the attempt on the next route after about 20 s.
        waitFor(30_000) { states().lastOrNull() == "online" }
        // After the switch the endpoints report the live route's socket URL.
        assertEquals(server.wsUrl, ServerEndpoints.wsUrl)
        // Each failed attempt shows as connecting then offline; the third attempt, on the second
        // route, goes online.
        assertEquals(listOf("connecting", "offline", "connecting", "offline", "connecting", "online"), states())
    }

    @Test
    fun onlyARealNetworkSwitchRestartsTheConnection() {
        start()
        waitFor { states().lastOrNull() == "online" }
        val callback = shadowOf(context.getSystemService(ConnectivityManager::class.java)).networkCallbacks.single()
        val a = ShadowNetwork.newInstance(1)
        // The same network reported twice, then 2 s, still gives one login; a network with another
        // id brings a second login.
        callback.onAvailable(a)
        callback.onAvailable(a)
        Thread.sleep(2_000)
        assertEquals(1, logins())
        callback.onAvailable(ShadowNetwork.newInstance(2))
        waitFor { logins() == 2 }
    }

    @Test
    fun wakeLockIsHeldOnlineAndReleasedOffline() {
        val service = start()
        waitFor { states().lastOrNull() == "online" }
        assertTrue(service.wakeLock.isHeld)
        // Closing the connection must release the lock at once; there is no wait before the check.
        service.connection.close()
        assertFalse(service.wakeLock.isHeld)
    }

    private fun start(): ImConnectionService {
        // startCommand(0, 1) passes no flags and start id 1.
        controller = Robolectric.buildService(ImConnectionService::class.java).create().startCommand(0, 1)
        return controller.get()
    }

    private fun states() = events.filter { it.first == "ws.state" }.map { JSONObject(it.second).getString("state") }

    private fun logins() = im.frames.count { it.optInt("cmd") == 0 }

    /**
     * Locked on server.state because the stub server's threads use the same state; nextId and the
     * users map change together.
     */
    private fun addUser(name: String): StubUser = synchronized(server.state) {
        StubUser(server.state.nextId(), name, "pw", name, "").also { server.state.users[it.id] = it }
    }

    /** Points ServerEndpoints at [routes], as a newer route-discovery policy. */
    private fun useRoutes(vararg routes: JSONObject) = ServerEndpoints.applyPolicy(ServerEndpoints.timestamp + 1, JSONArray(routes.toList()))

    /** A REST call to the stand-in as another client would make it; the envelope's data. */
    private fun call(token: String, method: String, path: String, body: JSONObject): Any? {
        val request = Request.Builder().url(server.apiBase + path).header("token", token)
            .method(method, body.toString().toRequestBody()).build()
        // Throws if the response has no body; returns null when the envelope has no data.
        OkHttpClient().newCall(request).execute().use { return JSONObject(it.body!!.string()).opt("data") }
    }

    /**
     * Polls every 50 ms and fails with "timed out" once millis have passed.
     */
    private fun waitFor(millis: Long = 10_000, condition: () -> Boolean) {
        val end = System.currentTimeMillis() + millis
        while (!condition()) {
            assertTrue("timed out", System.currentTimeMillis() < end)
            Thread.sleep(50)
        }
    }
}
