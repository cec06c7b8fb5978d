/*
 * Logs in through auth and replies to the web page with ok and userInfo JSON, or with ok false, a
 * code and a message. On success it also starts the connection service and asks for background
 * permissions.
 */
package com.cylelio.im

import com.cylelio.im.service.ImConnectionService
import org.json.JSONObject

internal suspend fun loginCoroutine(activity: MainActivity, username: String, password: String, callbackId: String) {
    try {
        val r = activity.auth.login(username, password)
        val userInfo = if (r.userInfoJson.isNotEmpty()) {
            app.media.ServerEndpoints.rewriteUserJson(r.userInfoJson)
        } else "null"
        // The service start and permission request run only after login has returned without
        // throwing.
        ImConnectionService.start(activity)
        activity.requestBackgroundPermissions()
        activity.postResultToWeb(callbackId, """{"ok":true,"userInfo":$userInfo}""")
    } catch (e: app.media.ApiException) {
        // JSONObject.quote makes the message a valid JSON string, and the ApiException code is
        // passed through.
        val m = JSONObject.quote(e.message)
        activity.postResultToWeb(callbackId, """{"ok":false,"code":${e.code},"message":$m}""")
    } catch (e: Exception) {
        // Any other failure is reported with code -1 and a default message.
        val m = JSONObject.quote(e.message ?: "登录失败")
        activity.postResultToWeb(callbackId, """{"ok":false,"code":-1,"message":$m}""")
    }
}
