/*
 * Deletes the group chat with the given numeric id and reports success.
 */
package com.cylelio.im

suspend fun queryChat(activity: MainActivity, chatId: String): String {
    activity.chat.deleteGroupChat(chatId.toLong())
    return "{\"ok\":true}"
}
