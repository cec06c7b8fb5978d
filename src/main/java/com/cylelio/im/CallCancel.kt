/*
 * Cancels a call by posting an empty JSON object to the private cancel URL built from the numeric
 * call id.
 */
package com.cylelio.im

import app.media.MediaApi
import org.json.JSONObject

suspend fun callCancel(activity: MainActivity, callId: String): String {
    val api = activity.rtc.api
    val path = MediaApi.buildPrivateUrl("cancel", callId.toLong(), null)
    api.postJson(path, JSONObject())
    return "{\"ok\":true}"
}
