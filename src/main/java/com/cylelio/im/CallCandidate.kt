/*
 * Forwards the candidate JSON to the private candidate URL for the call id; a non-numeric id makes
 * toLong throw before anything is sent.
 */
package com.cylelio.im

import app.media.MediaApi
import org.json.JSONObject

suspend fun callCandidate(activity: MainActivity, callId: String, candidateJson: String): String {
    val api = activity.rtc.api
    val id = callId.toLong()
    val body = JSONObject(candidateJson)
    api.postJson(MediaApi.buildPrivateUrl("candidate", id, null), body)
    return "{\"ok\":true}"
}
