// Stand-in server routes (not the real server): accounts. /register, /login, /refreshToken,
// /user/self, /user/update and /system/config with its routeDiscovery.
package stub

import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.RecordedRequest
import org.json.JSONArray
import org.json.JSONObject

class AccountRoutes(private val server: StubServer) : StubRoutes {
    private val state = server.state

    override fun handle(req: RecordedRequest, user: StubUser?): MockResponse? = synchronized(state) {
        when {
            req.match("POST", "/register") != null -> {
                val body = req.json()
                val name = body.optString("userName")
                when {
                    name.isBlank() || body.optString("password").isBlank() -> fail(400, "`userName` and `password` required")
                    body.optString("nickName").isBlank() -> fail(400, "`nickName` required")
                    state.users.values.any { it.userName == name } -> fail(400, "用户名已存在")
                    else -> {
                        val id = state.nextId()
                        state.users[id] = StubUser(id, name, body.optString("password"), body.optString("nickName"), body.optString("inviteCode"))
                        ok()
                    }
                }
            }
            req.match("POST", "/login") != null -> {
                val body = req.json()
                val found = state.users.values.firstOrNull { it.userName == body.optString("userName") }
                if (found == null || found.password != body.optString("password")) fail(400, "用户名或密码错误")
                else ok(state.issueTokens(found))
            }
            req.match("POST", "/refreshToken") != null -> {
                val id = state.refreshTokens[req.json().optString("refreshToken")]
                if (id == null) fail(200002, "refresh token invalid")
                else ok(state.issueTokens(state.users.getValue(id)))
            }
            req.match("GET", "/user/self") != null -> ok(user!!.toJson())
            req.match("PUT", "/user/update") != null -> {
                val body = req.json()
                user!!.nickName = body.optString("nickName", user.nickName)
                user.headImage = body.optString("headImage", user.headImage)
                user.headImageThumb = body.optString("headImageThumb", user.headImageThumb)
                user.signature = body.optString("signature", user.signature)
                user.sex = body.optInt("sex", user.sex)
                ok(user.toJson())
            }
            req.match("GET", "/system/config") != null -> ok(
                JSONObject().put("routeDiscovery", JSONObject()
                    .put("policyVersion", state.policyVersion)
                    .put("routes", state.routes ?: JSONArray().put(server.route())))
            )
            else -> null
        }
    }
}
