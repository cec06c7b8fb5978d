/*
 * Loads the system configuration and posts it, or the error message, to the web callback.
 */
package com.cylelio.im

import org.json.JSONObject

suspend fun fetchConfig(activity: MainActivity, callbackId: String) {
    try {
        val auth = activity.auth
        val cfg: JSONObject? = auth.fetchSystemConfig()
        // A null config is sent as JSON null rather than treated as a failure.
        val configText = cfg?.toString() ?: "null"
        MainActivity.postResultToWeb(callbackId, activity, """{"ok":true,"config":$configText}""")
    } catch (e: Exception) {
        MainActivity.postResultToWeb(
            callbackId,
            activity,
            """{"ok":false,"message":${JSONObject.quote(e.message ?: "加载失败")}}"""
        )
    }
}
