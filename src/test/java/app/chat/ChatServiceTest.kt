/*
 * Tests ChatService end to end against a StubServer carrying ChatRoutes, with two accounts, alice
 * and bob, registered and logged in through AuthService. Each account has its own SessionStore and
 * ChatService. Every result is checked twice: once in the JSON a call returns and once in the
 * ImStore rows it leaves behind. The ImStore keeps its rows between tests, so setUp empties both
 * directions of the alice–bob chat first. Pushes the server emits are recorded in pushes, so a
 * test can replay them through handleIncoming. Several tests close the server partway through to
 * show that later reads come from the store or the cache.
 */
package app.chat

import app.media.ApiClient
import app.media.ApiException
import app.media.AuthService
import app.media.ServerEndpoints
import app.media.SessionStore
import com.cylelio.im.data.ImStore
import java.io.File
import java.util.concurrent.CopyOnWriteArrayList
import kotlinx.coroutines.runBlocking
import org.json.JSONArray
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Assert.fail
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import stub.ChatRoutes
import stub.StubServer

/**
 * Robolectric supplies the application that ImStore, SessionStore and the cache directory are
 * built on.
 */
@RunWith(RobolectricTestRunner::class)
class ChatServiceTest {
    private val app get() = RuntimeEnvironment.getApplication()
    /**
     * ImStore.get(app) is called again on each access, and the tests rely on it handing back the
     * store whose rows survive from one test to the next.
     */
    private val store get() = ImStore.get(app)
    private lateinit var server: StubServer
    /** Pushes the stand-in sends: (receiver, cmd, data). */
    private val pushes = CopyOnWriteArrayList<Triple<Long, Int, JSONObject>>()
    private lateinit var alice: ChatService
    private lateinit var bob: ChatService
    /**
     * The id stays 0 until setUp reads it from the logged-in service; convKey and the friend calls
     * are built from these ids.
     */
    private var aliceId = 0L
    private var bobId = 0L

    @Before
    fun setUp() = runBlocking {
        // ChatRoutes is added over the server's own state before start, so the routes, the pushers
        // and the request log all work on one shared state.
        server = StubServer().apply { add(ChatRoutes(state)) }.start()
        // Each push is recorded as (receiver, cmd, data); the copy-on-write list can be appended
        // from another thread while a test iterates it.
        server.state.pushers += { to, cmd, data -> pushes += Triple(to, cmd, data) }
        // Passing a version one above the current timestamp makes this single-route list newer
        // than anything an earlier test applied.
        ServerEndpoints.applyPolicy(ServerEndpoints.timestamp + 1, JSONArray().put(server.route()))
        // Alice is logged in before bob, and each gets separate session objects so the two act as
        // distinct clients within one test.
        alice = login("alice")
        bob = login("bob")
        aliceId = alice.currentUserId()
        bobId = bob.currentUserId()
        // The store outlives a test: drop what an earlier test left under these accounts.
        for ((me, peer) in listOf(aliceId to bobId, bobId to aliceId)) store.clearChat(me, ImStore.convKey(1, peer))
    }

    @After
    fun tearDown() = server.close()

    /**
     * Registers with the fixed password "secret" and then logs in. The returned ChatService wraps
     * a second ApiClient over the same session, not the client AuthService used.
     */
    private suspend fun login(name: String): ChatService {
        val session = SessionStore(app)
        val auth = AuthService(ApiClient(session), session)
        auth.register(name, name, "secret", "")
        auth.login(name, "secret")
        return ChatService(app, ApiClient(session))
    }

    /**
     * Sending a message requires friendship. Bob accepts the first pending request he lists, which
     * assumes alice's request is the only one. The accept goes out as a raw PUT on bob's api.
     */
    private suspend fun befriend() {
        alice.addFriendRequest(bobId.toString())
        val request = JSONArray(bob.listFriendRequests("", null)).getJSONObject(0)
        bob.api.put("/friend/requests/${request.getLong("id")}/accept", JSONObject())
    }

    /**
     * Finds the conversation by convKey and returns its unread count. The call to first throws if
     * the key is missing, which fails the test.
     */
    private fun unread(list: String, convKey: String): Int {
        val convs = JSONArray(list)
        return (0 until convs.length()).map { convs.getJSONObject(it) }.first { it.getString("convKey") == convKey }.getInt("unread")
    }

    @Test
    fun sentTextIsStoredWithServerIdAndLeadsItsConversation() = runBlocking {
        befriend()
        alice.sendText(1, bobId, 0, "first", emptyList(), false)
        val reply = JSONObject(alice.sendText(1, bobId, 0, "hello", emptyList(), false))
        val message = reply.getJSONObject("message")
        assertTrue(reply.getBoolean("ok"))
        assertTrue(message.getLong("id") > 0)

        val key = ImStore.convKey(1, bobId)
        val rows = store.pageMessages(aliceId, key, 10, 0)
        // pageMessages returns rows newest first, so the second send, "hello", comes before
        // "first".
        assertEquals(listOf("hello", "first"), rows.map { it.content })
        assertEquals(message.getLong("id"), rows[0].serverId)
        val conv = store.listConversations(aliceId).single { it.targetId == bobId }
        assertEquals("hello", conv.lastContent)
        assertEquals(rows[0].sendTime, conv.lastTime)
        // A user's own sent messages do not raise the unread count.
        assertEquals(0, conv.unread)
    }

    @Test
    fun theSameMessageArrivingAgainIsOneRowAndMarkReadClearsUnread() = runBlocking {
        befriend()
        alice.sendText(1, bobId, 0, "ping", emptyList(), false)
        alice.sendText(1, bobId, 0, "pong", emptyList(), false)
        // Pulled by the offline sync, then pushed twice: still two rows and two unread.
        assertEquals(2, bob.syncOffline())
        // Only pushes addressed to bob with command 3 are kept, which is the same command passed
        // to handleIncoming below; one is expected per sent message.
        val pushed = pushes.filter { it.first == bobId && it.second == 3 }.map { it.third.toString() }
        assertEquals(2, pushed.size)
        // Each pushed JSON is delivered twice on top of the copies the sync already stored. That
        // makes six arrivals of two messages, which must still give two rows.
        for (json in pushed + pushed) bob.handleIncoming(3, json)
        val key = ImStore.convKey(1, aliceId)
        assertEquals(listOf("pong", "ping"), store.pageMessages(bobId, key, 10, 0).map { it.content })
        assertEquals(2, unread(bob.conversationsToJson(), key))

        // The 0L passed as the last argument still marks both messages read, both locally and on
        // the server.
        assertEquals("""{"ok":true}""", bob.markReadUpTo(1, aliceId, 0L))
        assertEquals(0, unread(bob.conversationsToJson(), key))
        // The read mark reached the server: the sender sees both messages read.
        val history = alice.loadHistoryPage(1, bobId, 0L)
        assertEquals(listOf(1, 1), (0 until history.length()).map { history.getJSONObject(it).getInt("readedCount") })
    }

    @Test
    fun historyPagesComeNewestFirstFromTheStore() = runBlocking {
        befriend()
        // This sends messages m1 to m25, whose seqNo values run from 1 to 25.
        repeat(25) { alice.sendText(1, bobId, 0, "m${it + 1}", emptyList(), false) }
        val first = bob.loadHistoryPage(1, aliceId, 0L)
        val seqs = (0 until first.length()).map { first.getJSONObject(it).getLong("seqNo") }
        // The first page holds twenty messages: seqNo 25 down to 6, newest first.
        assertEquals((25L downTo 6L).toList(), seqs)
        assertEquals("m25", first.getJSONObject(0).getString("content"))
        // Passing 6 as the cursor returns only the seqNo values below it, 5 down to 1.
        val second = bob.loadHistoryPage(1, aliceId, 6L)
        assertEquals((5L downTo 1L).toList(), (0 until second.length()).map { second.getJSONObject(it).getLong("seqNo") })
        server.close()
        // Server gone: the pages still come from the store.
        assertEquals(first.toString(), bob.loadHistoryPage(1, aliceId, 0L).toString())
        // Given 5 and 3, the store skips the five newest messages (m25 to m21) and returns the
        // next three: m20, m19 and m18.
        val local = JSONArray(bob.loadMessagesPage(ImStore.convKey(1, aliceId), 5, 3))
        assertEquals(listOf("m20", "m19", "m18"), (0 until 3).map { local.getJSONObject(it).getString("content") })
    }

    @Test
    fun friendsAndGroupsCacheIsPerUser() = runBlocking {
        befriend()
        alice.createGroup("team")
        // The cache key includes the user id. After the server closes, alice's second call returns
        // the same string as before.
        val friends = alice.loadWithCache("friends:$aliceId", alice::friends)
        val groups = alice.loadWithCache("groups:$aliceId", alice::groups)
        assertEquals(bobId, JSONArray(friends).getJSONObject(0).getLong("id"))
        assertEquals("team", JSONArray(groups).getJSONObject(0).getString("name"))
        server.close()
        assertEquals(friends, alice.loadWithCache("friends:$aliceId", alice::friends))
        // Bob's key has no cached entry, so his call reaches the closed server and must throw an
        // ApiException.
        try {
            bob.loadWithCache("friends:$bobId", bob::friends)
            fail("bob must not get alice's cached friends")
        } catch (e: ApiException) {
        }
    }

    @Test
    fun mediaUrlsFollowTheCurrentFileBase() = runBlocking {
        befriend()
        // A 3000-byte temporary file in the app's cache directory serves as the upload for both
        // sends.
        val file = File.createTempFile("pic", ".jpg", app.cacheDir).apply { writeBytes(ByteArray(3000) { it.toByte() }) }
        val image = JSONObject(alice.sendMedia(1, bobId, 1, "image", file, "pic.jpg", "image/jpeg", MediaUrlSanitizer.INSTANCE))
        val content = JSONObject(image.getJSONObject("message").getString("content"))
        // The image URL is built on the server's current file base.
        assertTrue(content.getString("originUrl").startsWith(server.fileBase + "/"))

        val cdn = server.server.url("/cdn").toString()
        // A newer policy moves fileBaseUrl to /cdn on the same mock server. The video URL sent
        // afterwards must start with that base.
        ServerEndpoints.applyPolicy(ServerEndpoints.timestamp + 1, JSONArray().put(server.route().put("fileBaseUrl", cdn)))
        val video = JSONObject(alice.sendMedia(1, bobId, 4, "video", file, "v.mp4", "video/mp4", UploadTask("v.mp4", file, "video/mp4")))
        val videoContent = JSONObject(video.getJSONObject("message").getString("content"))
        assertTrue(videoContent.getString("url").startsWith("$cdn/"))
        // The size field reports the file's 3000 bytes.
        assertEquals(3000, videoContent.getInt("size"))
    }

    @Test
    fun aFailedSendLeavesNoSentRow() = runBlocking {
        // Not friends yet: the server refuses the message.
        try {
            // befriend is not called, so the server rejects the send. The assertion checks the
            // server's own message text, not a local one.
            alice.sendText(1, bobId, 0, "hi", emptyList(), false)
            fail("sending to a stranger must fail")
        } catch (e: ApiException) {
            assertEquals("对方不是你的好友", e.message)
        }
        // Once the send fails, alice's store holds no message row and no conversation with bob.
        assertTrue(store.pageMessages(aliceId, ImStore.convKey(1, bobId), 10, 0).isEmpty())
        assertTrue(store.listConversations(aliceId).none { it.targetId == bobId })
    }
}
