/*
 * Posts the given JSON body to the private accept URL for the numeric call id and returns an ok
 * JSON string.
 */
package com.cylelio.im

import app.media.MediaApi
import org.json.JSONObject

suspend fun callAccept(activity: MainActivity, callId: String, bodyJson: String): String {
    val api = activity.rtc.api
    val id = callId.toLong()
    val body = JSONObject(bodyJson)
    api.postJson(MediaApi.buildPrivateUrl("accept", id, null), body)
    return "{\"ok\":true}"
}
