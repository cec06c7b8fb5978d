/*
 * Sends a DELETE for the friend with the given numeric id to the chat API and returns fixed ok
 * JSON.
 */
package com.cylelio.im

import app.media.ApiClient

class FriendDelete(
  private val activity: MainActivity,
  private val friendId: String,
) {
  suspend operator fun invoke(): String {
    val svc = activity.chat
    // A non-numeric id throws here, before any request is made.
    val friendId = friendId.toLong()
    ApiClient.delete(svc.api, "/friend/delete/$friendId")
    return "{\"ok\":true}"
  }
}
