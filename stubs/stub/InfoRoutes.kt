// Stand-in server routes (not the real server): pension news (/news/pension, a few stored
// articles), real-name verification (/realname-auth, /realname-auth/self) and private call
// signalling (/webrtc/private/*, one call per pair of users, keyed by the peer's uid).
package stub

import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.RecordedRequest
import org.json.JSONArray
import org.json.JSONObject

class InfoRoutes(private val state: StubState) : StubRoutes {
    val news = (1..3).map {
        JSONObject().put("id", it).put("title", "Pension notice $it").put("summary", "Summary $it")
            .put("content", "<p>Notice $it</p>").put("publishedAt", 1_700_000_000_000L + it * 86_400_000L)
    }.reversed().toMutableList()
    val realname = HashMap<Long, JSONObject>()
    private val calls = ArrayList<JSONObject>()
    val iceServers = JSONArray()

    override fun handle(req: RecordedRequest, user: StubUser?): MockResponse? = synchronized(state) {
        val uid = user?.id ?: return@synchronized null
        req.match("GET", "/news/pension")?.let { return@synchronized ok(page(req, news.map { JSONObject(it.toString()).apply { remove("content") } })) }
        req.match("GET", "/news/pension/([^/]+)")?.let { (id) ->
            return@synchronized news.firstOrNull { it.get("id").toString() == id }?.let { ok(it) } ?: fail(404, "资讯不存在")
        }
        req.match("GET", "/realname-auth/self")?.let { return@synchronized ok(realname[uid] ?: JSONObject().put("status", "NOT_SUBMITTED")) }
        req.match("POST", "/realname-auth")?.let { return@synchronized submitRealname(uid, req.json()) }
        req.match("GET", "/webrtc/private/ice-servers")?.let { return@synchronized ok(iceServers) }
        req.match("GET", "/webrtc/private/pending")?.let {
            return@synchronized ok(JSONArray(calls.filter { it.getLong("calleeId") == uid && it.getString("state") == "RINGING" }))
        }
        req.match("POST", "/webrtc/private/([a-z]+)")?.let { (action) -> return@synchronized signal(uid, action, req) }
        null
    }

    private fun submitRealname(uid: Long, body: JSONObject): MockResponse {
        val current = realname[uid]?.optString("status")
        fun ownMedia(key: String) = state.media[body.optString(key)]?.let { it.ownerId == uid && it.fields["route"]?.startsWith("/realname-auth/media/") == true } == true
        when {
            current == "PENDING" || current == "APPROVED" -> return fail(400, "实名认证已提交")
            body.optString("realName").isBlank() || !body.optString("idCardNumber").matches(Regex("\\d{17}[\\dXx]")) -> return fail(400, "姓名或身份证号无效")
            !ownMedia("frontMediaId") || !ownMedia("backMediaId") -> return fail(400, "身份证照片缺失")
        }
        val id = body.optString("idCardNumber")
        val record = JSONObject().put("status", "PENDING").put("realName", body.optString("realName"))
            .put("idCardNumber", id.take(3) + "*".repeat(id.length - 7) + id.takeLast(4)).put("submittedAt", System.currentTimeMillis())
        realname[uid] = record
        return ok(record)
    }

    private fun signal(uid: Long, action: String, req: RecordedRequest): MockResponse {
        val peer = req.query("uid")?.toLongOrNull() ?: return fail(400, "`uid` required")
        val live = calls.lastOrNull {
            it.getString("state") in setOf("RINGING", "ACTIVE") &&
                setOf(it.getLong("callerId"), it.getLong("calleeId")) == setOf(uid, peer)
        }
        if (action == "call") {
            if (peer !in state.users) return fail(404, "用户不存在")
            if (live != null) return fail(400, "通话中")
            val call = JSONObject().put("callId", state.nextId()).put("callerId", uid).put("calleeId", peer)
                .put("mode", req.query("mode") ?: "voice").put("state", "RINGING").put("offer", req.json())
                .put("candidates", JSONArray()).put("updatedAt", System.currentTimeMillis())
            calls += call
            return ok(call)
        }
        live ?: return fail(404, "通话不存在")
        val callee = live.getLong("calleeId") == uid
        val next = when (action) {
            "accept" -> if (callee) "ACTIVE" else null
            "reject" -> if (callee) "REJECTED" else null
            "cancel" -> if (!callee) "CANCELLED" else null
            "handup" -> "ENDED"
            "failed" -> "FAILED"
            "candidate", "heartbeat", "ringing" -> live.getString("state")
            else -> return fail(404, "unknown action $action")
        } ?: return fail(400, "$action not allowed for this side")
        when (action) {
            "accept" -> live.put("answer", req.json())
            "candidate" -> live.getJSONArray("candidates").put(req.json().put("from", uid))
            "failed" -> live.put("reason", req.query("reason").orEmpty())
            "ringing" -> live.put("stage", req.query("stage").orEmpty())
        }
        live.put("state", next).put("updatedAt", System.currentTimeMillis())
        return ok(live)
    }
}
