/*
 * Fetches the group list, using an empty array for non-array replies, then converts it with
 * toContactJson.
 */
package app.chat

import org.json.JSONArray

class GroupListLoader(private val repository: ChatService) {
    suspend fun load(): JSONArray {
        val data = when (val result = repository.api.get("/group/list")) { is JSONArray -> result; else -> JSONArray() }
        return repository.toContactJson(data, 2)
    }
}
