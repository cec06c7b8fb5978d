package com.cylelio.im

import app.media.MediaApi
import org.json.JSONObject
import java.util.regex.Pattern

suspend fun callFailed(activity: MainActivity, callId: String, reason: String): String {
    val api = activity.rtc.api
    // Keep word characters, CJK ideographs and a few separators, capped at 120 chars
    val safeReason = Pattern.compile("[^\\w\\u4e00-\\u9fa5 :.,|/-]").matcher(reason).replaceAll("_").take(120)
    // The reason is appended with "&", which assumes buildPrivateUrl already returns a query
    // string. Cleaning and encoding happen first, so "a&b" is sent as "a_b".
    val path = MediaApi.buildPrivateUrl("failed", callId.toLong(), null) + "&reason=" + MediaApi.encodeValue(safeReason)
    api.postJson(path, JSONObject())
    return "{\"ok\":true}"
}
