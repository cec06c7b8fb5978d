// Stand-in for the IM backend (not the real server; test sources only). An okhttp MockWebServer
// whose Dispatcher asks a list of StubRoutes in turn; the answers are computed from an in-memory
// StubState filled by the requests themselves. REST lives under /api and answers with the envelope
// {"code":200,"data":...} that app.media.ApiClient reads; business errors are {"code":n,"msg":...}.
package stub

import java.io.Closeable
import java.util.Base64
import java.util.UUID
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.atomic.AtomicLong
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.RecordedRequest
import org.json.JSONArray
import org.json.JSONObject

/** One group of routes. Answers null for a request it does not serve. */
fun interface StubRoutes {
    /** [user] is the owner of the request's `token` header; it is never null under /api except on public routes. */
    fun handle(req: RecordedRequest, user: StubUser?): MockResponse?
}

class StubUser(val id: Long, val userName: String, var password: String, var nickName: String, val inviteCode: String) {
    var headImage = ""
    var headImageThumb = ""
    var signature = ""
    var sex = 0

    fun toJson(): JSONObject = JSONObject().put("id", id).put("userName", userName).put("nickName", nickName)
        .put("headImage", headImage).put("headImageThumb", headImageThumb).put("signature", signature).put("sex", sex)
}

/** A stored file: uploaded in chunks or as a multipart part, served under /files/<id>/<fileName>. */
class StubMedia(val id: String, val ownerId: Long, val fileName: String, val contentType: String, val bytes: ByteArray, val fields: Map<String, String>) {
    val url get() = "/$id/$fileName"
}

/** Shared server state. Guard reads and writes with synchronized(state). */
class StubState {
    val users = LinkedHashMap<Long, StubUser>()
    val accessTokens = HashMap<String, Long>()
    val refreshTokens = HashMap<String, Long>()
    val media = HashMap<String, StubMedia>()
    /** "METHOD /route" of every request, in arrival order. */
    val log = CopyOnWriteArrayList<String>()
    /** Receivers of server pushes (user id, cmd, data): the WebSocket part registers here. */
    val pushers = CopyOnWriteArrayList<(Long, Int, JSONObject) -> Unit>()
    /** Routes under /api that need no token. */
    val publicRoutes = mutableSetOf("/register", "/login", "/refreshToken", "/system/config")
    var accessTtlSeconds = 3600L
    /** Route discovery of /system/config: version and routes (null: this server's own route). */
    var policyVersion = 1L
    var routes: JSONArray? = null
    var chunkSize = 512 * 1024
    fun nextId() = ids.incrementAndGet()

    companion object {
        /** Shared by every stand-in in the JVM, so ids never repeat across servers (the app's store outlives a test). */
        private val ids = AtomicLong(1000)
    }

    /** A token "header.payload.sig" whose payload is base64url JSON with uid and exp (seconds). */
    fun issueTokens(user: StubUser): JSONObject = synchronized(this) {
        val enc = Base64.getUrlEncoder().withoutPadding()
        val exp = System.currentTimeMillis() / 1000 + accessTtlSeconds
        val payload = JSONObject().put("uid", user.id).put("exp", exp).put("jti", nextId()).toString()
        val access = enc.encodeToString("{\"alg\":\"none\"}".toByteArray()) + "." + enc.encodeToString(payload.toByteArray()) + ".stub"
        val refresh = UUID.randomUUID().toString()
        accessTokens[access] = user.id
        refreshTokens[refresh] = user.id
        JSONObject().put("accessToken", access).put("refreshToken", refresh).put("accessTokenExpiresIn", accessTtlSeconds)
    }

    /** The user of a known access token that has not expired. */
    fun userForToken(token: String?): StubUser? = synchronized(this) {
        val id = accessTokens[token ?: return null] ?: return null
        val payload = JSONObject(String(Base64.getUrlDecoder().decode(token.split('.')[1])))
        if (payload.getLong("exp") * 1000 <= System.currentTimeMillis()) null else users[id]
    }

    fun push(userId: Long, cmd: Int, data: JSONObject) = pushers.forEach { it(userId, cmd, data) }
}

class StubServer : Closeable {
    val state = StubState()
    val server = MockWebServer()
    val account = AccountRoutes(this)
    val uploads = UploadRoutes(state)
    val finance = FinanceRoutes(state)
    val info = InfoRoutes(state)
    private val handlers = CopyOnWriteArrayList<StubRoutes>(listOf(account, uploads, finance, info))

    init {
        server.dispatcher = object : Dispatcher() {
            override fun dispatch(request: RecordedRequest): MockResponse = answer(request)
        }
    }

    /** Adds a group of routes (asked after the ones before it). */
    fun add(routes: StubRoutes): StubServer = apply { handlers += routes }

    fun start(): StubServer = apply { server.start() }

    override fun close() = server.shutdown()

    val apiBase get() = server.url("/api").toString()
    val wsUrl get() = server.url("/im").toString().replaceFirst("http", "ws")
    val fileBase get() = server.url("/files").toString()

    /** This server as a route of /system/config's routeDiscovery (the JSON ServerEndpoints.applyPolicy reads). */
    fun route(name: String = "stub", priority: Int = 1): JSONObject = JSONObject().put("name", name)
        .put("apiBaseUrl", apiBase).put("wsUrl", wsUrl).put("fileBaseUrl", fileBase).put("priority", priority)

    private fun answer(req: RecordedRequest): MockResponse {
        val route = req.route
        state.log += "${req.method} $route"
        val api = req.path.orEmpty().startsWith("/api/")
        val user = state.userForToken(req.getHeader("token"))
        if (api && user == null && route !in state.publicRoutes) return fail(200001, "token invalid or expired")
        for (h in handlers) h.handle(req, user)?.let { return it }
        return MockResponse().setResponseCode(404).setHeader("Content-Type", "text/plain").setBody("not found: $route")
    }
}

// ── helpers for route handlers ──

/** The path without the /api prefix and without the query, e.g. "/red-packet/7/grab". */
val RecordedRequest.route: String
    get() = requestUrl!!.encodedPath.removePrefix("/api")

fun RecordedRequest.query(name: String): String? = requestUrl!!.queryParameter(name)

fun RecordedRequest.json(): JSONObject = body.clone().readUtf8().let { if (it.isBlank()) JSONObject() else JSONObject(it) }

/** The groups of [pattern] when the whole route matches it. */
fun RecordedRequest.match(method: String, pattern: String): List<String>? =
    if (this.method != method) null else Regex(pattern).matchEntire(route)?.groupValues?.drop(1)

fun ok(data: Any? = null): MockResponse = envelope(JSONObject().put("code", 200).put("data", data ?: JSONObject.NULL))

fun fail(code: Int, msg: String): MockResponse = envelope(JSONObject().put("code", code).put("msg", msg))

private fun envelope(json: JSONObject) = MockResponse().setHeader("Content-Type", "application/json; charset=utf-8").setBody(json.toString())

/** One page of [items] as {"list":[...],"total":n,"page":p,"pageSize":s}; page counts from 1. */
fun page(req: RecordedRequest, items: List<Any>): JSONObject {
    val page = req.query("page")?.toIntOrNull() ?: 1
    val size = req.query("pageSize")?.toIntOrNull() ?: 20
    val list = items.drop(((page - 1) * size).coerceAtLeast(0)).take(size.coerceAtLeast(0))
    return JSONObject().put("list", JSONArray(list)).put("total", items.size).put("page", page).put("pageSize", size)
}
