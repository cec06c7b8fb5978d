/*
 * Fetches the QR payload for one recharge channel, URL-encoding the channel id into the GET path.
 */
package com.cylelio.im

import app.media.ApiClient
import app.media.MediaApi

suspend fun financeChannelQr(bridge: MainActivity.NativeBridge, activity: MainActivity, channelId: String): String {
        val api = activity.finance
        return bridge.okData(ApiClient.get(api.api, "/finance/recharge/channels/${MediaApi.encode(channelId)}/qr"))
    }
