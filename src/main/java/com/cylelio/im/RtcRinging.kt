/*
 * Reports a ringing stage for a call to the RTC API, with stage and an optional cleaned-up detail
 * added as encoded query parameters.
 */
package com.cylelio.im

import app.media.ApiClient
import app.media.MediaApi
import org.json.JSONObject

class RtcRinging(
  private val activity: MainActivity,
  private val callId: String,
  private val stage: String,
  private val detail: String,
) {
  suspend operator fun invoke(): String {
    val rtc = activity.rtc
    val callId = callId.toLong()
    // Replaces each character outside word characters, the U+4E00 to U+9FA5 range, space and
    // :.,|/- with an underscore, then keeps at most 120 characters; for example, "err#1" becomes
    // "err_1".
    val safeDetail = detail.replace(Regex("[^\\w\\u4e00-\\u9fa5 :.,|/-]"), "_").take(120)
    // stage is always appended, but detail is appended only when it is non-empty after cleaning,
    // so an empty detail adds no &detail= part.
    val path = MediaApi.buildPrivateUrl("ringing", callId, null) +
      "&stage=${MediaApi.encodeValue(stage)}" +
      if (safeDetail.isEmpty()) "" else "&detail=${MediaApi.encodeValue(safeDetail)}"
    ApiClient.post(rtc.api, path, JSONObject())
    return "{\"ok\":true}"
  }
}
