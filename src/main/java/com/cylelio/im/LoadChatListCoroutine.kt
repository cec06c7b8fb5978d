/*
 * Answers a web callback with the conversation list, or with ok false and the quoted error message
 * when building the list throws.
 */
package com.cylelio.im

import androidx.lifecycle.lifecycleScope
import kotlinx.coroutines.launch
import org.json.JSONObject

fun MainActivity.loadChatListCoroutine(callbackId: String) {
    lifecycleScope.launch {
        try { postResultToWeb(callbackId, """{"ok":true,"list":${chat.conversationsToJson()}}""") }
        catch (e: Exception) { postResultToWeb(callbackId, """{"ok":false,"message":${JSONObject.quote(e.message ?: "加载失败")}}""") }
    }
}
