/*
 * Builds and sends one HTTP call to the API base plus the given path, then unwraps the server's
 * JSON envelope and returns its data field when code is 200. Every failure becomes an
 * ApiException: network errors get code 0 with the transport flag, unparsable bodies get -1, and
 * anything else carries the server's code and message. A 401 on a token request that has not been
 * retried triggers one token refresh and a resend through client.send, passing true as the last
 * argument.
 */
package app.media

import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import okhttp3.internal.EMPTY_REQUEST
import org.json.JSONObject

class ApiRequest(
    private val path: String,
    private val needsToken: Boolean,
    private val client: ApiClient,
    private val method: String,
    private val body: JSONObject?,
    private val retried: Boolean,
) {
    suspend fun execute(): Any? {
        val builder = Request.Builder().url("${ServerEndpoints.apiBase}$path")
        val token = if (needsToken) client.session.token() else null
        // When the session has no token, the request goes out without the header even if
        // needsToken is set.
        if (token != null) builder.header("accessToken", token)
        // POST and PUT send "{}" when body is null, and any unrecognised method falls back to GET.
        when (method) {
            "POST" -> builder.method("POST", (body?.toString() ?: "{}").toRequestBody(client.mediaType))
            "PUT" -> builder.method("PUT", (body?.toString() ?: "{}").toRequestBody(client.mediaType))
            "DELETE" -> if (body != null) {
                builder.method("DELETE", body.toString().toRequestBody(client.mediaType))
            } else {
                builder.method("DELETE", EMPTY_REQUEST)
            }
            else -> builder.method("GET", null)
        }
        val responseText = try {
            ApiClient.httpClient.newCall(builder.build()).execute().use { it.body?.string() ?: "" }
        } catch (exception: Exception) {
            throw ApiException(0, "网络连接失败", transport = true)
        }
        val json = try {
            JSONObject(responseText)
        } catch (exception: Exception) {
            throw ApiException(-1, "响应解析失败")
        }
        val code = json.optInt("code", -1)
        if (code == 200) return json.opt("data")
        // Retry once after the token has been refreshed.
        if (code == 401 && needsToken && !retried && client.refreshToken(token)) {
            return client.send(method, path, body, needsToken, true)
        }
        if (code == 401) {
            throw ApiException(code, json.optString("message", "登录状态已失效"))
        }
        throw ApiException(code, json.optString("message", "请求失败"))
    }
}
