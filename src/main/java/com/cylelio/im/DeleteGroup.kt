/*
 * Deletes a group through the API by numeric id, then reports success.
 */
package com.cylelio.im

import app.media.ApiClient

suspend fun deleteGroup(activity: MainActivity, chatId: String): String {
    ApiClient.delete(activity.chat.api, "/group/delete/${chatId.toLong()}")
    return "{\"ok\":true}"
}
