/*
 * Posts a "heartbeat" action for a call to the RTC API, using a path from MediaApi.buildPrivateUrl
 * and an empty JSON body. It returns fixed ok JSON afterwards.
 */
package com.cylelio.im

import app.media.ApiClient
import app.media.MediaApi
import org.json.JSONObject

class RtcHeartbeat(
  private val activity: MainActivity,
  private val callId: String,
) {
  suspend operator fun invoke(): String {
    val rtc = activity.rtc
    val callId = callId.toLong()
    val path = MediaApi.buildPrivateUrl("heartbeat", callId, null)
    ApiClient.post(rtc.api, path, JSONObject())
    return "{\"ok\":true}"
  }
}
