/*
 * Fetches the friend list, using an empty array for any non-array reply, then converts it with
 * toContactJson.
 */
package app.chat

import org.json.JSONArray

class FriendListLoader(private val repository: ChatService) {
    suspend fun load(): JSONArray {
        val data = when (val result = repository.api.get("/friend/list")) { is JSONArray -> result; else -> JSONArray() }
        return repository.toContactJson(data, 1)
    }
}
