/*
 * Fetches one group's members and returns them as a JSON array string of flattened member objects.
 * Members flagged as having quit are left out, and missing fields fall back to false or an empty
 * string.
 */
package app.chat

import app.media.ServerEndpoints
import org.json.JSONArray
import org.json.JSONObject

class GroupMembersLoader(private val repository: ChatService, private val groupId: Long) {
    suspend fun load(): String {
        // Any non-array reply, including null data, becomes an empty list, so the method then
        // returns "[]".
        val data = when (val result = repository.api.get("/group/members/$groupId")) {
            is JSONArray -> result
            else -> JSONArray()
        }
        val members = JSONArray()
        for (index in 0 until data.length()) {
            // Entries that are not JSON objects are skipped rather than failing the whole list.
            val member = data.optJSONObject(index) ?: continue
            if (member.optBoolean("quit", false)) continue
            // optString yields "" for a missing key, so nickName is used whenever showNickName is
            // absent or empty.
            val name = member.optString("showNickName").ifEmpty { member.optString("nickName") }
            // The thumbnail is preferred over the full image, and the chosen path is made absolute
            // before output.
            val avatar = member.optString("headImageThumb").ifEmpty { member.optString("headImage") }
            members.put(
                JSONObject()
                    .put("userId", member.optLong("userId"))
                    .put("name", name)
                    .put("avatar", ServerEndpoints.toAbsoluteFileUrl(avatar))
                    .put("isAdmin", member.optBoolean("isAdmin", false))
                    .put("online", member.optBoolean("online", false))
                    .put("muted", member.optBoolean("muted", false))
            )
        }
        return members.toString()
    }
}
