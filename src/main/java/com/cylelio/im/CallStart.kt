/*
 * Posts the body JSON to the private call URL, which unlike accept, cancel and candidate also
 * receives callExtra.
 */
package com.cylelio.im

import app.media.MediaApi
import org.json.JSONObject

suspend fun callStart(activity: MainActivity, callId: String, callExtra: String, bodyJson: String): String {
    val api = activity.rtc.api
    val id = callId.toLong()
    val body = JSONObject(bodyJson)
    api.postJson(MediaApi.buildPrivateUrl("call", id, callExtra), body)
    return "{\"ok\":true}"
}
