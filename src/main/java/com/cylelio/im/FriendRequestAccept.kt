/*
 * Accepts a friend request by sending a PUT with an empty JSON body to the chat API, then returns
 * fixed ok JSON.
 */
package com.cylelio.im

import app.media.ApiClient
import org.json.JSONObject

class FriendRequestAccept(
  private val activity: MainActivity,
  private val requestId: String,
) {
  suspend operator fun invoke(): String {
    val svc = activity.chat
    // toLong throws on a non-numeric requestId, so no request is sent in that case.
    val requestId = requestId.toLong()
    ApiClient.put(svc.api, "/friend/requests/$requestId/accept", JSONObject())
    return "{\"ok\":true}"
  }
}
