/*
 * Grabs a red packet by POSTing an empty JSON body to its URL-encoded grab path and returns the
 * okData-wrapped response.
 */
package com.cylelio.im

import app.media.ApiClient
import java.net.URLEncoder
import org.json.JSONObject

suspend fun redPacketGrab(bridge: MainActivity.NativeBridge, activity: MainActivity, redPacketId: String): String {
        val api = activity.redPacket
        val encodedId = URLEncoder.encode(redPacketId, "UTF-8")
        return bridge.okData(ApiClient.post(api.api, "/red-packet/$encodedId/grab", JSONObject()))
    }
