/*
 * Forwards type, pair and payload to chat.editMessage; pair must parse as Long.
 */
package com.cylelio.im

internal suspend fun sendMessageCoroutine(activity: MainActivity, type: Int, pair: String, payload: String): String {
    return activity.chat.editMessage(type, pair.toLong(), payload)
}
