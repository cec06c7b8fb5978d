/*
 * Runs block and posts its string to callbackId, or posts ok false JSON with the exception
 * message.
 */
package com.cylelio.im

import org.json.JSONObject

internal suspend fun runWithReplyCoroutine(activity: MainActivity, callbackId: String, defaultError: String, block: suspend () -> String) {
    try {
        activity.postResultToWeb(callbackId, block())
    } catch (e: Exception) {
        // defaultError is used only when the exception has no message.
        val m = JSONObject.quote(e.message ?: defaultError)
        activity.postResultToWeb(callbackId, """{"ok":false,"message":$m}""")
    }
}
