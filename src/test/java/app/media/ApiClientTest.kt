/*
 * Tests the HTTP layer against a StubServer: ApiClient, AuthService, SessionStore, ServerEndpoints
 * and MediaApi. The cases cover session persistence, token refresh under concurrent requests, one
 * retry after a rejected token, route failover, chunked and binary uploads, file-host rewriting
 * and error mapping. setUp points ServerEndpoints at the server and builds one SessionStore,
 * ApiClient and AuthService chain that all tests share. signUp registers and logs in alice, then
 * clears the server log so each test sees only its own requests. failure runs a block and returns
 * the ApiException the block must throw.
 */
package app.media

import com.cylelio.im.PageDriver
import com.cylelio.im.registerCoroutine
import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.runBlocking
import org.json.JSONArray
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import stub.StubServer

@RunWith(RobolectricTestRunner::class)
class ApiClientTest {
    /**
     * The server starts at construction. JUnit creates a new instance for each test method, so
     * every test gets a fresh server.
     */
    private val server = StubServer().start()
    private lateinit var session: SessionStore
    private lateinit var api: ApiClient
    private lateinit var auth: AuthService

    @Before
    fun setUp() {
        point(server.route())
        session = SessionStore(RuntimeEnvironment.getApplication())
        api = ApiClient(session)
        auth = AuthService(api, session)
    }

    @After
    fun tearDown() = server.close()

    /** Points the app at [routes] the way /system/config's route discovery does. */
    private fun point(vararg routes: JSONObject) = ServerEndpoints.applyPolicy(ServerEndpoints.timestamp + 1, JSONArray(routes.toList()))

    private suspend fun signUp(): LoginInfo {
        auth.register("alice", "Alice", "pw123456", "")
        // The log is cleared after login, so later log assertions exclude the register and login
        // calls.
        return auth.login("alice", "pw123456").also { server.state.log.clear() }
    }

    /**
     * If the block returns normally, an AssertionError is thrown. That error is not an
     * ApiException, so the catch does not swallow it.
     */
    private fun failure(block: suspend () -> Unit): ApiException =
        try { runBlocking { block() }; throw AssertionError("no ApiException") } catch (e: ApiException) { e }

    @Test
    fun loginStoresTheSessionAndTheUserFromSelf() = runBlocking {
        val info = signUp()
        assertEquals("Alice", JSONObject(info.userInfoJson).getString("nickName"))
        // A new store (an app restart) reads the same session and device id back.
        val restarted = SessionStore(RuntimeEnvironment.getApplication())
        assertEquals(info, restarted.session)
        assertEquals(session.deviceId, restarted.deviceId)
        // The login body carries the stored device id with an "ms-" prefix. requestsUntil discards
        // the earlier register request to reach it.
        assertEquals("ms-${session.deviceId}", JSONObject(server.server.requestsUntil("/api/login").body.readUtf8()).getString("deviceId"))
    }

    @Test
    fun aTokenNearExpiryIsRefreshedOnceWhenTwoRequestsRace() = runBlocking {
        // A 30-second access TTL makes the login token near expiry. Tokens issued afterwards get
        // 3600 seconds.
        server.state.accessTtlSeconds = 30
        val old = signUp().accessToken
        server.state.accessTtlSeconds = 3600
        // Two requests run concurrently on the IO dispatcher, and exactly one POST /refreshToken
        // is expected between them.
        listOf(async(Dispatchers.IO) { api.get("/user/self") }, async(Dispatchers.IO) { api.get("/finance/wallet") }).awaitAll()
        assertEquals(1, server.state.log.count { it == "POST /refreshToken" })
        assertNotEquals(old, session.accessToken)
    }

    @Test
    fun aRejectedTokenIsRetriedOnceAndAFailedRefreshClearsTheSession() {
        runBlocking { signUp() }
        // Clearing the server's access tokens under its lock makes the current token invalid. The
        // client refreshes once and repeats the call, which gives exactly these three log entries.
        synchronized(server.state) { server.state.accessTokens.clear() }
        runBlocking { api.get("/user/self") }
        assertEquals(listOf("GET /user/self", "POST /refreshToken", "GET /user/self"), server.state.log)

        // With refresh tokens cleared as well, the refresh fails. The error carries HTTP 401 with
        // business code 200001, and a newly built SessionStore finds no session left in storage.
        synchronized(server.state) { server.state.accessTokens.clear(); server.state.refreshTokens.clear() }
        val e = failure { api.get("/user/self") }
        assertEquals(listOf(401, 200001), listOf(e.code, e.businessCode))
        assertNull(SessionStore(RuntimeEnvironment.getApplication()).session)
    }

    @Test
    fun aDeadRouteFailsOverAndDiscoveryTakesTheNewRoutes() = runBlocking {
        // A server is started only to obtain a port and is closed at once, so its route refuses
        // connections.
        val dead = StubServer().start()
        val deadRoute = dead.route("dead", 1)
        dead.close()
        // fetchSystemConfig must get past the dead route to the live one. A newer policyVersion
        // then lets the reply replace both routes with the server's own list, named "stub".
        point(deadRoute, server.route("live", 2))
        server.state.policyVersion = ServerEndpoints.timestamp + 1
        auth.fetchSystemConfig()
        assertEquals(server.apiBase, ServerEndpoints.apiBase)
        assertEquals(listOf("stub"), ServerEndpoints.routes.map { it.name })
    }

    @Test
    fun aChunkedUploadSendsItsPartsInOrderAndCompletes() = runBlocking {
        signUp()
        // With 4-byte chunks, the 10 bytes split into three parts (4, 4 and 2) between init and
        // complete.
        server.state.chunkSize = 4
        val bytes = "0123456789".toByteArray()
        val file = File.createTempFile("upload", ".bin").apply { writeBytes(bytes); deleteOnExit() }
        val done = MediaApi(api).uploadChunkedFile(file, "file", "a.bin", "application/octet-stream")
        assertEquals(listOf("init", "part", "part", "part", "complete"), server.state.log.map { it.substringAfterLast('/') })
        assertArrayEquals(bytes, server.state.media.getValue(done.getString("mediaId")).bytes)
    }

    @Test
    fun anUploadRouteSendsItsByteListAsBinary() {
        runBlocking { signUp() }
        // The request itself is expected to fail; only the raw body matters here. The JSON list 1,
        // 2, 255 arrives as three bytes, and 255 reads back as the signed byte -1.
        failure { api.request("POST", "/files/upload", JSONObject().put("bytes", JSONArray(listOf(1, 2, 255)))) }
        val sent = server.server.requestsUntil("/api/files/upload")
        assertArrayEquals(byteArrayOf(1, 2, -1), sent.body.readByteArray())
    }

    @Test
    fun aKnownFilesHostMovesOntoTheFileBaseWithItsEscapesKept() {
        val moved = ServerEndpoints.normalizeFileHost("https://files.first.example/a%2Fb.png?sig=x%26y%3D&e=1")
        // The host is swapped for the current file base, while %2F, %26 and %3D in the path and
        // query stay escaped.
        assertEquals("http://localhost:${server.server.port}/a%2Fb.png?sig=x%26y%3D&e=1", moved)
    }

    @Test
    fun aNonJsonErrorBodyGivesTheHttpStatus() {
        runBlocking { signUp() }
        // A 404 with a non-JSON body gives the message "HTTP 404" and is flagged as a transport
        // error.
        val e = failure { api.get("/no/such/route") }
        assertEquals("HTTP 404", e.message)
        assertTrue(e.transport)
    }

    @Test
    fun registerPutsNicknameAndPasswordInTheirOwnFields() = runBlocking {
        // Arguments follow registerCoroutine's order: callback id, user name, password, nickname.
        // The check shows that nickname and password are not swapped.
        val activity = PageDriver(server).activity
        registerCoroutine(activity, "cb", "bob", "secret99", "Bobby", null)
        val bob = server.state.users.values.single()
        assertEquals(listOf("Bobby", "secret99"), listOf(bob.nickName, bob.password))
    }

    private fun okhttp3.mockwebserver.MockWebServer.requestsUntil(path: String): okhttp3.mockwebserver.RecordedRequest {
        // takeRequest blocks until each request arrives, and requests to other paths are skipped.
        while (true) takeRequest().let { if (it.path == path) return it }
    }
}
