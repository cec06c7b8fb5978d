/*
 * Calls the account endpoints through ApiClient and keeps SessionStore in step with their results.
 * Login posts the credentials without a token and saves the returned tokens. It then calls
 * fetchCurrentUser, which needs that saved session to send an authenticated request.
 * fetchSystemConfig also passes any routeDiscovery block to ServerEndpoints.applyPolicy.
 */
package app.media

import android.os.Build
import org.json.JSONObject

class AuthService(private val client: ApiClient, @JvmField val session: SessionStore) {

    suspend fun fetchSystemConfig(): JSONObject? {
        // Fetched without a token, so it works before login; a reply that is not an object gives
        // null.
        val data = client.request("GET", "/system/config", null, false, false) as? JSONObject
        val json = data ?: return null
        val discovery = json.optJSONObject("routeDiscovery") ?: return data

        // A missing policyVersion is passed as 0 and missing routes as null.
        ServerEndpoints.applyPolicy(
            discovery.optLong("policyVersion", 0),
            discovery.optJSONArray("routes")
        )
        return data
    }

    suspend fun login(userName: String, password: String): LoginInfo {
        val body = JSONObject()
            .put("userName", userName)
            .put("password", password)
            .put("terminal", 1)
            .put("deviceId", "ms-${session.deviceId}")

        // Joins manufacturer, model and OS release, drops blank parts, strips every character
        // other than letters, digits, space, dot, underscore and hyphen, and caps the result at
        // 128 characters.
        val deviceModel = listOf(
            Build.MANUFACTURER,
            Build.MODEL,
            "Android ${Build.VERSION.RELEASE}"
        ).filter { it.isNotBlank() }.joinToString(" ")
            .replace(Regex("[^A-Za-z0-9 ._-]"), "")
            .trim()
            .take(128)
        body.put("deviceModel", deviceModel)

        val resp = client.request("POST", "/login", body, false, false)
        val json = resp as? JSONObject
            ?: throw ApiException(-1, 12, "登录响应格式异常", false)

        val at = json.optString("accessToken")
        val rt = json.optString("refreshToken")
        val ui = json.toString()

        val info = LoginInfo(at, rt, ui)
        // An empty accessToken is rejected before anything is saved.
        if (info.accessToken.isEmpty()) throw ApiException(-1, 12, "登录未返回令牌", false)

        session.saveSession(info)
        // Returns the session updated from /user/self, or the plain login info when that lookup
        // fails.
        return fetchCurrentUser() ?: info
    }

    suspend fun register(userName: String, nickName: String, password: String, inviteCode: String): String {
        val body = JSONObject()
            .put("userName", userName)
            .put("nickName", nickName)
            .put("password", password)
            .put("inviteCode", inviteCode)
        client.request("POST", "/register", body, false, false)
        // The reply is discarded; failures surface only as exceptions thrown by request.
        return "{\"ok\":true}"
    }

    suspend fun checkLogin() = fetchCurrentUser()

    suspend fun fetchCurrentUser(): LoginInfo? {
        // Without a saved session there is no token, so the authenticated request is not
        // attempted.
        if (session.session == null) return null
        return try {
            val resp = client.request("GET", "/user/self", null, true, false)
            val us = resp as? JSONObject ?: return null
            session.updateUserInfo(us.toString())
            // All errors, including the ApiException raised on expiry, are caught and reported as
            // null.
            session.session
        } catch (_: Exception) { null }
    }
}
