/*
 * Loads one page of a peer's messages and posts a JSON result to the web callback, turning any
 * exception into an ok:false reply.
 */
package com.cylelio.im

import com.cylelio.im.MainActivity.Companion.postResultToWeb
import org.json.JSONObject

suspend fun loadMessageHistory(
    activity: MainActivity,
    callbackId: String,
    peerId: String,
    offset: Int,
    pageSize: Int
) {
    try {
        val page = activity.chat.loadMessagesPage(peerId, offset, pageSize)
        // The page string goes into the reply as raw text, so it must already be valid JSON.
        postResultToWeb(callbackId, activity, """{"ok":true,"list":$page}""")
    } catch (e: Exception) {
        postResultToWeb(callbackId, activity,
            """{"ok":false,"message":${JSONObject.quote(e.message ?: "加载失败")}}""")
    }
}
