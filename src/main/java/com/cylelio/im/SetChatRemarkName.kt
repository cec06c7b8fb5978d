/*
 * Stores a new remark name for a friend chat through the settings call, then reports success.
 */
package com.cylelio.im

import org.json.JSONObject

suspend fun setChatRemarkName(activity: MainActivity, chatId: String, remarkName: String): String {
    activity.chat.updateFriendSettings(chatId.toLong(), JSONObject().put("remarkName", remarkName))
    return "{\"ok\":true}"
}
