/*
 * Sets a friend chat's do-not-disturb flag through the settings call, then reports success.
 */
package com.cylelio.im

import org.json.JSONObject

suspend fun setChatDnd(activity: MainActivity, chatId: String, isDnd: Boolean): String {
    activity.chat.updateFriendSettings(chatId.toLong(), JSONObject().put("isDnd", isDnd))
    return "{\"ok\":true}"
}
