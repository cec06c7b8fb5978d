/*
 * Sends a group's do-not-disturb flag as a JSON body to the group endpoint, then reports success.
 */
package com.cylelio.im

import app.media.ApiClient
import org.json.JSONObject

suspend fun setGroupDnd(activity: MainActivity, groupId: String, isDnd: Boolean): String {
    val body = JSONObject()
        .put("groupId", groupId.toLong())
        .put("isDnd", isDnd)
    ApiClient.put(activity.chat.api, "/group/dnd", body)
    return "{\"ok\":true}"
}
