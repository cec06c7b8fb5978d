/*
 * Fetches pending private calls from the RTC API and embeds them under "pending" in an ok JSON
 * object.
 */
package com.cylelio.im

import app.media.ApiClient

class RtcPendingCalls(
  private val activity: MainActivity,
) {
  suspend operator fun invoke(): String {
    val rtc = activity.rtc
    val pending = ApiClient.get(rtc.api, "/webrtc/private/pending")
    // A null response becomes the JSON literal null, so the output stays parseable.
    val json = pending?.toString() ?: "null"
    return """{"ok":true,"pending":$json}"""
  }
}
