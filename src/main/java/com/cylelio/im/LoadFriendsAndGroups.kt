/*
 * Loads friends and then groups, each through a cache keyed by the current user id, and posts both
 * to the web callback.
 */
package com.cylelio.im

import androidx.lifecycle.lifecycleScope
import kotlinx.coroutines.launch
import org.json.JSONObject

fun MainActivity.loadFriendsAndGroups(callbackId: String) {
    lifecycleScope.launch {
        try {
            val friends = chat.loadWithCache("friends:${chat.currentUserId()}", chat::friends)
            val groups = chat.loadWithCache("groups:${chat.currentUserId()}", chat::groups)
            // Both results are spliced in verbatim, so each must already be JSON text.
            postResultToWeb(callbackId, """{"ok":true,"friends":$friends,"groups":$groups}""")
        } catch (e: Exception) { postResultToWeb(callbackId, """{"ok":false,"message":${JSONObject.quote(e.message ?: "加载失败")}}""") }
    }
}
