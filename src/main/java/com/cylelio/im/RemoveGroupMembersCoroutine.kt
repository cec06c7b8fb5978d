/*
 * Posts a group member removal to /group/members/remove and returns a fixed ok JSON.
 */
package com.cylelio.im

import org.json.JSONArray
import org.json.JSONObject

internal suspend fun removeGroupMembersCoroutine(activity: MainActivity, bridge: MainActivity.NativeBridge, groupId: String, userIds: String): String {
    activity.chat.api.post(
        "/group/members/remove",
        JSONObject().put("groupId", groupId.toLong()).put(
            "userIds",
            JSONArray().apply {
                // Each parsed id is converted to Long, so a non-numeric id throws before anything
                // is posted.
                bridge.parseIds(userIds).forEach { put(it.toLong()) }
            }
        )
    )
    // The reply does not depend on the response body.
    return """{"ok":true}"""
}
