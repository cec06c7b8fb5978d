/*
 * Registers an account through auth and forwards the reply to the web page, mapping failures to ok
 * false JSON with a code and a quoted message.
 */
package com.cylelio.im

import org.json.JSONObject

internal suspend fun registerCoroutine(activity: MainActivity, callbackId: String, username: String, password: String, nickname: String, inviteCode: String?) {
    try {
        // A null invite code is sent as an empty string; note that nickname comes before password
        // here.
        val response = activity.auth.register(username, nickname, password, inviteCode ?: "")
        // The auth reply is posted unchanged.
        activity.postResultToWeb(callbackId, response)
    } catch (e: app.media.ApiException) {
        val m = JSONObject.quote(e.message)
        activity.postResultToWeb(callbackId, """{"ok":false,"code":${e.code},"message":$m}""")
    } catch (e: Exception) {
        val m = JSONObject.quote(e.message ?: "注册失败")
        activity.postResultToWeb(callbackId, """{"ok":false,"code":-1,"message":$m}""")
    }
}
