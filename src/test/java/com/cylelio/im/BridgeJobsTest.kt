/*
 * Drives NativeBridge methods through PageDriver on the real MainActivity against a StubServer
 * carrying ChatRoutes and ImSocket. The jobs covered are account, route config, profile, chat,
 * friends, groups, wallet, recharge, red packets, real name, news and calls. ask sends one bridge
 * call with a new callback id and parses the reply. addUser puts accounts straight into server
 * state, and signIn logs them in through the bridge. The server log, bodyOf and the server's
 * finance and info state confirm which requests arrived. A test that needs two users signs the
 * second one in on the same page.
 */
package com.cylelio.im

import android.net.Uri
import app.media.ServerEndpoints
import com.cylelio.im.service.ImConnectionService
import java.io.File
import java.util.concurrent.TimeUnit
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.RecordedRequest
import org.json.JSONArray
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import stub.ChatRoutes
import stub.ImSocket
import stub.StubServer
import stub.StubUser

/** Jobs 2-12 as the page runs them: NativeBridge calls on the real activity against the stand-in server. */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [RecordingWebView::class])
class BridgeJobsTest {
    private lateinit var server: StubServer
    private lateinit var page: PageDriver
    /**
     * Counts ask calls so callback ids run cb1, cb2 and so on, unique within a test.
     */
    private var calls = 0
    private val log get() = server.state.log

    @Before
    fun setUp() {
        // Both route sets are added over the same state before start.
        server = StubServer().apply { add(ChatRoutes(state)).add(ImSocket(state)) }.start()
        ServerEndpoints.applyPolicy(ServerEndpoints.timestamp + 1, JSONArray().put(server.route()))
        // The page is opened after the policy is applied, so the activity talks to this server.
        page = PageDriver(server)
    }

    @After
    fun tearDown() = server.close()

    /** Calls the bridge method [name] with [args], [CB] standing for a new callback id, and returns its reply. */
    private fun ask(name: String, vararg args: Any?): JSONObject {
        val id = "cb${++calls}"
        // The callback's position differs between bridge methods, so any argument identical to CB
        // is replaced by the id. Everything else, nulls included, is passed unchanged.
        page.call(name, *args.map { if (it === CB) id else it }.toTypedArray())
        return JSONObject(page.result(id))
    }

    /**
     * Server state is read and changed under its own lock. An existing user name returns its id;
     * otherwise a new user gets password "secret" and its name as nickname.
     */
    private fun addUser(name: String): Long = synchronized(server.state) {
        server.state.users.values.firstOrNull { it.userName == name }?.id
            ?: server.state.nextId().also { server.state.users[it] = StubUser(it, name, "secret", name, "") }
    }

    /** Signs [name] in through the bridge (adding the account on the server first) and returns its id. */
    private fun signIn(name: String): Long {
        val id = addUser(name)
        // Every account added here has the password "secret", so the bridge login must answer ok.
        assertTrue(ask("login", name, "secret", CB).getBoolean("ok"))
        return id
    }

    /** A content Uri of a small image file. */
    private fun imageUri(name: String): String =
        Uri.fromFile(File(page.activity.cacheDir, name).apply { writeBytes(byteArrayOf(1, 2, 3, 4, 5)) }).toString()

    /** The JSON body of the first recorded request to [route] ("METHOD /route"). */
    private fun bodyOf(route: String): JSONObject {
        while (true) {
            // Waits up to a second for each request and fails if none arrives.
            val req = server.server.takeRequest(1, TimeUnit.SECONDS) ?: throw AssertionError("no request $route")
            // Requests are matched on method plus path, with the query and the /api prefix
            // removed. Non-matching requests are consumed and skipped.
            if ("${req.method} ${req.path!!.substringBefore('?').removePrefix("/api")}" == route) return JSONObject(req.body.readUtf8())
        }
    }

    private fun JSONArray.objects() = List(length()) { getJSONObject(it) }

    @Test
    fun registerLoginThenStatusShowsTheUserAndTheImServiceRuns() {
        // For register, the callback comes first. The reply must be exactly ok true.
        assertEquals("""{"ok":true}""", ask("register", CB, "alice", "secret", "Alice", "").toString())
        val alice = server.state.users.values.single { it.userName == "alice" }
        assertEquals("secret" to "Alice", alice.password to alice.nickName)

        assertEquals("Alice", ask("login", "alice", "secret", CB).getJSONObject("userInfo").getString("nickName"))
        // A successful login starts ImConnectionService, which the shadow records as the next
        // started service.
        val started = shadowOf(RuntimeEnvironment.getApplication()).nextStartedService
        assertEquals(ImConnectionService::class.java.name, started.component!!.className)

        val status = ask("checkLoginStatus", CB)
        assertTrue(status.getBoolean("loggedIn"))
        assertEquals(alice.id, status.getJSONObject("userInfo").getLong("id"))
        assertTrue(log.containsAll(listOf("POST /register", "POST /login", "GET /user/self")))
    }

    @Test
    fun systemConfigAppliesRouteDiscovery() {
        // Ten above the current timestamp, so the discovered routes count as newer.
        val version = ServerEndpoints.timestamp + 10
        server.state.policyVersion = version
        // The routes are given in reverse, with priorities 2 and 1. ServerEndpoints returns them
        // as first and then second, and takes the file base from "first".
        server.state.routes = JSONArray().put(server.route("second", 2)).put(server.route("first", 1).put("fileBaseUrl", server.url("/cdn")))
        val reply = ask("fetchConfig", CB)
        assertEquals(version, reply.getJSONObject("config").getJSONObject("routeDiscovery").getLong("policyVersion"))
        assertEquals(version, ServerEndpoints.timestamp)
        assertEquals(listOf("first", "second"), ServerEndpoints.routes.map { it.name })
        assertEquals(server.url("/cdn"), ServerEndpoints.fileBaseUrl)
    }

    /**
     * Builds a full URL on this server's mock for a path.
     */
    private fun StubServer.url(path: String) = server.url(path).toString()

    @Test
    fun profileAvatarUploadAndProfileUpdate() {
        val id = signIn("bob")
        // The avatar becomes the only media item, and the user's headImage is set to its URL. The
        // bridge reply may prefix that URL, so only the ending is checked.
        val user = ask("uploadAvatar", imageUri("face.png"), CB).getJSONObject("user")
        val bob = server.state.users.getValue(id)
        val media = server.state.media.values.single()
        assertEquals(media.url, bob.headImage)
        assertArrayEquals(byteArrayOf(1, 2, 3, 4, 5), media.bytes)
        assertTrue(user.getString("headImage"), user.getString("headImage").endsWith(media.url))

        // Arguments are nickname, sex and signature, and each lands in its own user field.
        assertTrue(ask("updateProfile", "Bobby", 1, "hello", CB).getBoolean("ok"))
        assertEquals(Triple("Bobby", 1, "hello"), Triple(bob.nickName, bob.sex, bob.signature))
    }

    @Test
    fun conversationListAndHistoryAfterASentText() {
        signIn("carol")
        val gid = ask("createGroup", "family", CB).getJSONObject("group").getLong("id")
        // The same 2 and group id string are later passed to getMessagesForBridge for this group.
        val sent = ask("sendMessageBatch", CB, 2, "$gid", "hello", "", false).getJSONObject("message")
        assertEquals("hello", sent.getString("content"))

        // The group's conversation key has the form GROUP:<id>.
        val conv = ask("loadChatList", CB).getJSONArray("list").objects().single { it.getString("convKey") == "GROUP:$gid" }
        assertEquals("hello", conv.getString("lastContent"))
        // This history comes from the server, as the GET in the log shows.
        val remote = ask("getMessagesForBridge", 2, "$gid", "0", CB).getJSONArray("data").objects()
        assertEquals(listOf("hello"), remote.map { it.getString("content") })
        assertTrue(log.contains("GET /message/group/history"))
        // The store's history holds the same message id that the send reply returned.
        val local = ask("loadMessageHistory", CB, "GROUP:$gid", 0, 20).getJSONArray("list").objects()
        assertEquals(listOf(sent.getLong("id")), local.map { it.getLong("id") })
    }

    @Test
    fun friendRequestAcceptRemarkAndDelete() {
        val dave = addUser("dave")
        val erin = signIn("erin")
        // dave exists only on the server. erin's chatFetch sends him a friend request from erin to
        // dave.
        val request = ask("chatFetch", "$dave", CB).getJSONObject("request")
        assertEquals(erin to dave, request.getLong("fromId") to request.getLong("toId"))

        // Signing dave in on the same page switches the bridge to his account.
        signIn("dave")
        assertEquals(request.getLong("id"), ask("friendList", "received", null, CB).getJSONArray("list").getJSONObject(0).getLong("id"))
        assertTrue(ask("friendRequestAccept", request.getString("id"), CB).getBoolean("ok"))
        // The remark Sis replaces the friend's name in loadFriendsAndGroups.
        assertTrue(ask("setChatRemarkName", "$erin", "Sis", CB).getBoolean("ok"))
        val friend = ask("loadFriendsAndGroups", CB).getJSONArray("friends").objects().single()
        assertEquals(erin to "Sis", friend.getLong("id") to friend.getString("name"))

        assertTrue(ask("friendDelete", "$erin", CB).getBoolean("ok"))
        assertEquals(0, ask("loadFriendsAndGroups", CB).getJSONArray("friends").length())
        assertTrue(log.contains("DELETE /friend/delete/$erin"))
    }

    @Test
    fun groupCreateMembersRemoveMemberAndDelete() {
        val owner = signIn("frank")
        val gina = addUser("gina")
        // Group ids go to the bridge as strings and come back as numbers in request bodies.
        val gid = ask("createGroup", "club", CB).getJSONObject("group").getString("id")
        assertEquals("club", ask("getGroup", gid, CB).getJSONObject("group").getString("name"))
        assertEquals(listOf(owner), ask("groupMembers", gid, CB).getJSONArray("members").objects().map { it.getLong("userId") })

        // gina is not a member, and the call still answers ok. The request body carries the
        // numeric group id and her id first in userIds.
        assertTrue(ask("removeGroupMembers", gid, "[$gina]", CB).getBoolean("ok"))
        val body = bodyOf("POST /group/members/remove")
        assertEquals(gid.toLong() to gina, body.getLong("groupId") to body.getJSONArray("userIds").getLong(0))

        assertTrue(ask("deleteGroup", gid, CB).getBoolean("ok"))
        // After deletion, getGroup answers ok false.
        assertFalse(ask("getGroup", gid, CB).getBoolean("ok"))
    }

    @Test
    fun walletBankCardAddListAndWithdrawalInCents() {
        val uid = signIn("hank")
        // This credits 10,000 cents.
        server.finance.credit(uid, 10_000, "TEST", "seed")
        // Sets the payment password 123456, which the withdrawal below must present.
        assertTrue(ask("paymentPasswordChange", "secret", "123456", CB).getJSONObject("data").getBoolean("set"))
        val card = ask("postBankCard", """{"cardNumber":"6222000011112222","bankName":"ICBC"}""", CB).getJSONObject("data")
        val cards = ask("fetchBankCards", CB).getJSONArray("data").objects()
        assertEquals(listOf(card.getLong("id")), cards.map { it.getLong("id") })

        // "2550" is read as 2550 cents. The balance drops to 10,000 − 2,550 = 7,450 while the
        // withdrawal is still PENDING.
        val w = ask("withdrawalRequest", "BANK", card.getString("id"), "", "2550", "123456", CB).getJSONObject("data")
        assertEquals(2550L to "PENDING", w.getLong("amountCents") to w.getString("status"))
        assertEquals(7_450L, server.finance.balances[uid])
    }

    @Test
    fun rechargeChannelsAndCreate() {
        signIn("ivy")
        val channels = ask("financeChannelsFetch", CB).getJSONArray("data").objects().map { it.getString("id") }
        assertEquals(listOf("bank", "qr"), channels)
        // The proof upload is stored with the recharge-proof route recorded in its fields.
        val proof = ask("financeFileUpload", imageUri("proof.jpg"), CB).getJSONObject("media").getString("mediaId")
        assertEquals("/finance/media/recharge-proof", server.state.media.getValue(proof).fields["route"])

        // "5000" is read as cents, and the reply keeps the channel, the proof id and status
        // PENDING.
        val r = ask("rechargeCreate", "5000", "qr", proof, "top up", CB).getJSONObject("data")
        assertEquals(listOf(5000L, "qr", proof, "PENDING"), listOf(r.getLong("amountCents"), r.getString("channelId"), r.getString("proofMediaId"), r.getString("status")))
    }

    @Test
    fun redPacketSendPostsItsChatMessageThenGrab() {
        val ivan = signIn("ivan")
        server.finance.credit(ivan, 1_000, "TEST", "seed")
        val gid = ask("createGroup", "luck", CB).getJSONObject("group").getLong("id")
        // 300 cents are split into 2 shares out of a balance of 1,000, which leaves 700.
        val packet = ask("redPacketSend", """{"groupId":$gid,"amountCents":300,"count":2,"greeting":"Luck"}""", CB).getJSONObject("data")
        val packetId = packet.getLong("packetId")
        assertEquals(700L, server.finance.balances[ivan])

        // Sending the packet also posts a group message of type 6 whose content holds the packet
        // id as a string and the greeting.
        val message = ask("getMessagesForBridge", 2, "$gid", "0", CB).getJSONArray("data").getJSONObject(0)
        assertEquals(6, message.getInt("type"))
        assertEquals(JSONObject().put("packetId", "$packetId").put("greeting", "Luck").toString(), message.getString("content"))

        val judy = signIn("judy")
        // Judy's grab is expected to get an even share: 300 / 2 = 150 cents, credited to her
        // balance.
        assertEquals(150L, ask("redPacketGrab", "$packetId", CB).getJSONObject("data").getLong("amountCents"))
        assertEquals(150L, server.finance.balances[judy])
    }

    @Test
    fun realNameStatusUploadAndSubmit() {
        val uid = signIn("kate")
        val before = ask("realNameStatus", CB)
        assertTrue(before.getBoolean("serviceAvailable"))
        assertEquals("NOT_SUBMITTED", before.getJSONObject("self").getString("status"))

        // For idCardUpload, the callback comes before the side argument.
        val front = ask("idCardUpload", imageUri("front.jpg"), CB, "front").getJSONObject("media").getString("mediaId")
        val back = ask("idCardUpload", imageUri("back.jpg"), CB, "back").getJSONObject("media").getString("mediaId")
        // The submitted name, id number and both media ids put the status at PENDING, and the name
        // is kept in server.info.realname.
        val submitted = ask("submitRealname", "Kate Li", "11010119900307123X", front, back, CB)
        assertEquals("PENDING", submitted.getJSONObject("self").getString("status"))
        assertEquals("PENDING", ask("realNameStatus", CB).getJSONObject("self").getString("status"))
        assertEquals("Kate Li", server.info.realname.getValue(uid).getString("realName"))
    }

    @Test
    fun pensionNewsPageAndDetail() {
        signIn("liam")
        // Page 1 with size 2 returns two of the three items. The first item's detail carries
        // Notice 3's content.
        val newsPage = ask("fetchPensionNewsPage", 1, 2, CB).getJSONObject("data")
        assertEquals(3, newsPage.getInt("total"))
        val first = newsPage.getJSONArray("list").getJSONObject(0)
        assertEquals(2, newsPage.getJSONArray("list").length())
        val detail = ask("fetchPensionNewsDetail", first.getString("id"), CB).getJSONObject("data")
        assertEquals(first.getString("title"), detail.getString("title"))
        assertEquals("<p>Notice 3</p>", detail.getString("content"))
    }

    @Test
    fun callStartThenAccept() {
        val mia = addUser("mia")
        val leo = signIn("leo")
        // leo calls mia, who exists only on the server, in video mode with an offer JSON.
        assertTrue(ask("callStart", "$mia", "video", """{"sdp":"offer"}""", CB).getBoolean("ok"))

        signIn("mia")
        val pending = ask("rtcPendingCalls", CB).getJSONArray("pending").getJSONObject(0)
        assertEquals(listOf(leo, "video", "offer"), listOf(pending.getLong("callerId"), pending.getString("mode"), pending.getJSONObject("offer").getString("sdp")))
        // After mia accepts with her answer, her pending list is empty and the accept route
        // appears in the log.
        assertTrue(ask("callAccept", "$leo", """{"sdp":"answer"}""", CB).getBoolean("ok"))
        assertEquals(0, ask("rtcPendingCalls", CB).getJSONArray("pending").length())
        assertTrue(log.contains("POST /webrtc/private/accept"))
    }

    @Test
    fun nonNumericIdAnswersOkFalseWithAMessage() {
        signIn("nina")
        // A non-numeric id is rejected before any request is made. The message names the bad
        // value, and the log shows no DELETE or send.
        val reply = ask("friendDelete", "abc", CB)
        assertFalse(reply.getBoolean("ok"))
        assertTrue(reply.getString("message"), reply.getString("message").contains("abc"))
        assertFalse(ask("sendMessageBatch", CB, 2, "x1", "hi", "", false).getBoolean("ok"))
        assertFalse(log.any { it.startsWith("DELETE") || it.contains("/send") })
    }

    @Test
    fun apiExceptionKeepsItsCode() {
        addUser("omar")
        val reply = ask("login", "omar", "wrong", CB)
        assertEquals(false to "用户名或密码错误", reply.getBoolean("ok") to reply.getString("message"))
        // The ApiException's own code (the HTTP status of an enveloped error), not the -1 of other failures.
        assertEquals(200, reply.getInt("code"))
        // Registering the existing name omar again also reports the envelope's code, 200.
        assertEquals(200, ask("register", CB, "omar", "x", "Omar", "").getInt("code"))
    }

    @Test
    fun realNameServiceAnswering404IsReportedAsUnavailable() {
        signIn("pia")
        val inner = server.server.dispatcher
        // realname-auth paths answer 404 with plain text, and every other path goes to the
        // original dispatcher.
        server.server.dispatcher = object : Dispatcher() {
            override fun dispatch(request: RecordedRequest): MockResponse =
                if (request.path!!.startsWith("/api/realname-auth")) MockResponse().setResponseCode(404).setBody("Not Found")
                else inner.dispatch(request)
        }
        // A 404 from the real-name service still answers ok, but with serviceAvailable false.
        assertEquals("""{"ok":true,"serviceAvailable":false}""", ask("realNameStatus", CB).toString())
    }

    /**
     * ask compares with ===, so no real argument can be mistaken for CB.
     */
    companion object {
        /** Stands for the call's callback id in [ask]'s arguments. */
        private val CB = Any()
    }
}
