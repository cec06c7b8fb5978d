/*
 * Sends text content to a chat through sendText, with optional mentioned users and an at-all flag,
 * and posts sendText's result or an ok:false error to the web callback.
 */
package com.cylelio.im

import com.cylelio.im.MainActivity.Companion.postResultToWeb
import org.json.JSONObject
import java.util.ArrayList

suspend fun sendMessageBatch(
    activity: MainActivity,
    callbackId: String,
    chatType: Int,
    chatId: String,
    messagesJson: String,
    toUserIds: ArrayList<String>,
    isAtAll: Boolean
) {
    try {
        // A non-numeric chatId makes toLong() throw, and the catch turns that into an ok:false
        // reply. The third argument is always 0.
        val result = activity.chat.sendText(
            chatType, chatId.toLong(), 0, messagesJson, toUserIds, isAtAll
        )
        postResultToWeb(callbackId, activity, result)
    } catch (e: Exception) {
        postResultToWeb(callbackId, activity,
            """{"ok":false,"message":${JSONObject.quote(e.message ?: "发送失败")}}""")
    }
}
