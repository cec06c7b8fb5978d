/*
 * Sends HTTP requests through OkHttp to a base URL read from ServerEndpoints and returns one of
 * three things: the business data part of a JSON reply, a whole JSONObject, or raw bytes for
 * download routes. The wrappers and companion forwarders all call request. request gets a token
 * through ensureValidToken, builds the body, picks a client by route, and then loops. A network
 * failure switches to another endpoint and resends, and a 200001 reply code triggers one token
 * refresh and resend. Token refresh is serialized across all instances by a shared Mutex, and
 * failures surface as ApiException.
 */
package app.media

import android.util.Base64
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withContext
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import org.json.JSONObject

/**
 * API 请求封装。URL 从 ServerEndpoints 动态读取，支持故障转移。
 * Token 参与所有认证请求，过期自动刷新。refreshMutex 防止并发刷新。
 */
class ApiClient(val session: SessionStore) {

    /**
     * POST requests to upload routes use binaryMediaType; every other request uses jsonMediaType,
     * which is also what mediaType returns.
     */
    @JvmField val jsonMediaType = "application/json; charset=utf-8".toMediaType()
    @JvmField val binaryMediaType = "application/octet-stream".toMediaType()
    val mediaType get() = jsonMediaType

    companion object {
        /**
         * The shared client for ordinary calls allows 10 s to connect and 15 s to read or write.
         */
        val defaultConfig: OkHttpClient = OkHttpClient.Builder().apply {
            connectTimeout(10, TimeUnit.SECONDS)
            readTimeout(15, TimeUnit.SECONDS)
            writeTimeout(15, TimeUnit.SECONDS)
        }.build()

        /**
         * Built from defaultConfig, so it keeps the 10 s connect timeout but allows 420 s reads
         * and writes; request picks it for upload and download routes.
         */
        val longConfig: OkHttpClient = defaultConfig.newBuilder().apply {
            readTimeout(420, TimeUnit.SECONDS)
            writeTimeout(420, TimeUnit.SECONDS)
        }.build()

        // 所有实例共享，同一时刻只允许一个刷新
        private val refreshMutex = Mutex()

        val httpClient get() = defaultConfig

        /**
         * These forwarders take the instance as an argument, and each one goes through the same
         * token, failover and retry logic as request.
         */
        suspend fun get(api: ApiClient, path: String) = api.get(path)
        suspend fun post(api: ApiClient, path: String, body: JSONObject?) = api.post(path, body)
        suspend fun put(api: ApiClient, path: String, body: JSONObject?) = api.put(path, body)
        suspend fun delete(api: ApiClient, path: String, body: JSONObject? = null) = api.delete(path, body)
    }

    // ── 薄包装 ──

    suspend fun get(path: String): Any? =
        request("GET", path, null, true, false)

    suspend fun post(path: String, body: JSONObject?): Any? =
        request("POST", path, body, true, false)

    suspend fun put(path: String, body: JSONObject?): Any? =
        request("PUT", path, body, true, false)

    suspend fun delete(path: String, body: JSONObject? = null): Any? =
        request("DELETE", path, body, true, false)

    suspend fun getJson(path: String) = get(path)
    suspend fun postJson(path: String, body: JSONObject?) = post(path, body)
    suspend fun putJson(path: String, body: JSONObject?) = put(path, body)

    /**
     * Same as request with no task, but the needsToken and isRetry flags are exposed directly.
     */
    suspend fun send(method: String, path: String, body: JSONObject?, needsToken: Boolean, isRetry: Boolean) =
        request(method, path, body, needsToken, isRetry)

    /** Sends the request that [task] (UploadTask kinds 1/2, MultipartRequestBuilder) sets up. */
    suspend fun run(task: (Request.Builder) -> Any?): Any? = request("GET", "", null, true, false, task)

    // ── Token 刷新 ──

    /**
     * 使用当前 token 发起请求前调用。如果即将过期（<60s），先刷新。
     * 返回当前有效 token；未登录时返回 null。
     */
    suspend fun ensureValidToken(): String? {
        // With no stored token there is nothing to check or refresh, so callers treat null as not
        // logged in.
        val token = session.accessToken ?: return null
        val exp = try {
            // Reads the exp claim from the middle, base64url segment of a JWT-style token and
            // converts seconds to milliseconds; a missing, zero or unparsable exp yields null.
            val payload = String(Base64.decode(token.split('.')[1], Base64.URL_SAFE or Base64.NO_PADDING or Base64.NO_WRAP))
            JSONObject(payload).optLong("exp").takeIf { it > 0 }?.times(1000L)
        } catch (_: Exception) { null }
        // A null expiry keeps the token as is. Example: exp 1000 s becomes 1,000,000 ms; at
        // 950,000 ms only 50,000 ms remain, which is not above 60,000, so the token is refreshed.
        if (exp == null || exp - System.currentTimeMillis() > 60_000) return token
        refreshToken(token)
        // Returns whatever the session holds after the refresh, which is still the old token if
        // the refresh failed.
        return session.accessToken
    }

    /** 调用 /refreshToken 刷新。防止并发刷新：已有刷新中则等待结果而非重发。 */
    suspend fun refreshToken(token: String?): Boolean {
        // 已有协程在刷新时挂起等待锁
        return refreshMutex.withLock {
            // This is read after the lock is taken, so a caller that had to wait sees a token that
            // another coroutine already stored.
            val currentToken = session.accessToken
            if (currentToken != null && currentToken != token) return true // 持锁后的竞态检查：对方已刷新成功
            withContext(Dispatchers.IO) {
                try {
                    val body = JSONObject().put("refreshToken", session.session?.refreshToken)
                    // needsToken is false, so this inner request never calls ensureValidToken and
                    // cannot re-enter refreshToken while the lock is held; a non-JSON result or
                    // any exception counts as failure.
                    val resp = request("POST", "/refreshToken", body, false, false) as? JSONObject
                    val newToken = resp?.optString("accessToken")
                    if (!newToken.isNullOrEmpty()) {
                        session.updateAccessToken(newToken)
                        true
                    } else false
                } catch (_: Exception) { false }
            }
        }
    }

    // ── 请求 ──

    suspend fun request(
        method: String, path: String, body: JSONObject?,
        needsToken: Boolean = true, isRetry: Boolean = false, task: ((Request.Builder) -> Any?)? = null
    ): Any? {
        return withContext(Dispatchers.IO) {
            var token: String? = null
            if (needsToken) {
                if (isRetry) {
                    // A retry uses the stored token as is, skipping the expiry check and any
                    // refresh.
                    token = session.accessToken ?: throw ApiException(-1, 12, "未登录", false)
                } else {
                    token = ensureValidToken() ?: throw ApiException(-1, 12, "未登录", false)
                }
            }

            // Kept so it can be compared with the base after a failover; a switch that lands on
            // the same URL is not retried.
            val base = ServerEndpoints.apiBase
            val req = Request.Builder().url(base + path)
            if (token != null) req.header("token", token)

            val mediaType = when (method) {
                "POST" -> if (isUploadRoute(path)) binaryMediaType else jsonMediaType
                else -> jsonMediaType
            }
            val reqBodyBytes = when {
                method == "GET" -> null
                // This applies only on upload routes. Each int keeps its low 8 bits, so 255
                // becomes -1 and 256 becomes 0.
                isUploadRoute(path) && body != null && body.has("bytes") -> {
                    val arr = body.getJSONArray("bytes")
                    ByteArray(arr.length()) { arr.getInt(it).toByte() }
                }
                // Non-GET calls without a body send an empty JSON object.
                body != null -> body.toString()
                else -> "{}"
            }

            // GET 不带请求体
            val requestBody = when {
                reqBodyBytes is String -> reqBodyBytes.toRequestBody(mediaType)
                reqBodyBytes != null -> (reqBodyBytes as ByteArray).toRequestBody(mediaType)
                else -> null
            }
            // OkHttp rejects a request body on GET, which is why GET always gets a null body here.
            req.method(method, requestBody)
            // A task sets its own URL and body; it reads the base again after a route switch.
            task?.invoke(req)

            val client = if (isUploadRoute(path) || isDownloadRoute(path)) longConfig else defaultConfig
            // Starting from isRetry means a call that is already a retry never triggers another
            // refresh, so there is at most one auth retry.
            var authRetried = isRetry
            // Loops until a result is returned or an exception is thrown; continue resends the
            // same builder after its URL or token has changed.
            while (true) {
                val resp = try {
                    client.newCall(req.build()).execute()
                } catch (e: Exception) {
                    // 端点故障 → 标记当前端点失败，尝试切换
                    val switched = ServerEndpoints.markFailed()
                    if (switched) {
                        val newBase = ServerEndpoints.apiBase
                        if (newBase != base) {
                            req.url(newBase + path)
                            // The task runs again so it can rebuild its URL from the new base.
                            task?.invoke(req)
                            continue
                        }
                    }
                    // A SocketTimeoutException sets the second code to -2; any other failure uses
                    // -1.
                    throw ApiException(-1, (e as? java.net.SocketTimeoutException)?.let { -2 } ?: -1, "请求失败：${e.message ?: "未知错误"}")
                }

                // A JSON reply with a 2xx status is judged by its code field rather than by the
                // HTTP status.
                if (resp.isSuccessful && resp.header("content-type")?.contains("application/json") == true) {
                    val responseBody = resp.body!!.string()
                    val json = JSONObject(responseBody)
                    // Code 200001 means the token was rejected; one refresh is attempted, and if
                    // it succeeds the header is replaced and the request is resent.
                    if (json.optInt("code") == 200001 && needsToken && !authRetried) {
                        authRetried = true
                        val oldToken = token
                        if (oldToken != null) {
                            if (refreshToken(oldToken)) {
                                token = session.accessToken
                                if (token != null) req.header("token", token)
                                continue
                            }
                        }
                        // Reached when no token was sent or the refresh failed; the stored session
                        // is dropped before expiry is reported.
                        session.clear()
                        throw ApiException(401, 200001, "登录已过期，请重新登录")
                    }
                    // 业务成功时返回 data 部分
                    if (json.optInt("code", 0) == 200) {
                        // Returns the data field, or the whole object when data is absent.
                        return@withContext json.opt("data") ?: json
                    }
                    var msg = json.optString("msg", "未知错误")
                    // Backquoted fragments lose their quotes, so a msg of `name` taken becomes
                    // name taken.
                    msg = msg.replace(Regex("`([^`]*)`"), "$1")
                    throw ApiException(resp.code, json.optInt("code", 0), msg)
                }

                if (resp.isSuccessful) {
                    // For a 2xx reply without a JSON content type, download routes return raw
                    // bytes and other routes parse the body as a JSONObject.
                    return@withContext if (isBinary(path)) {
                        resp.body!!.bytes()
                    } else {
                        JSONObject(resp.body!!.string())
                    }
                }

                // For a non-2xx status the body is parsed as JSON when possible; otherwise the
                // message falls back to, for example, HTTP 503 and the business code to 0.
                val json = try { JSONObject(resp.body!!.string()) } catch (_: Exception) { null }
                var msg = json?.optString("msg") ?: "HTTP ${resp.code}"
                msg = msg.replace(Regex("`([^`]*)`"), "$1")
                throw ApiException(resp.code, json?.optInt("code") ?: 0, msg, true)
            }
        }
    }

    private fun isUploadRoute(path: String): Boolean {
        // These are substring matches, so longer paths or query strings that contain these
        // segments also count.
        return path.contains("/files/upload") || path.contains("/files/chunkUpload")
    }

    private fun isDownloadRoute(path: String): Boolean {
        // Any path containing /download matches, which also selects longConfig and a byte
        // response.
        return path.contains("/files/chunkDownload") || path.contains("/download")
    }

    private fun isBinary(path: String): Boolean {
        return isDownloadRoute(path)
    }
}

/**
 * Top-level forwarder to ApiClient.getJson, which ends up as an authenticated GET.
 */
suspend fun getJson(client: ApiClient, path: String) = client.getJson(path)
