/*
 * Fetches one red packet by id, URL-encoding the id with URLEncoder before it goes into the GET
 * path.
 */
package com.cylelio.im

import app.media.ApiClient
import java.net.URLEncoder

suspend fun redPacketFetch(bridge: MainActivity.NativeBridge, activity: MainActivity, redPacketId: String): String {
        val api = activity.redPacket
        val encodedId = URLEncoder.encode(redPacketId, "UTF-8")
        return bridge.okData(ApiClient.get(api.api, "/red-packet/$encodedId"))
    }
