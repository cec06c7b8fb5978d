/*
 * Fetches all recharge channels by GET and passes the response through the bridge's okData.
 */
package com.cylelio.im

import app.media.ApiClient

suspend fun financeChannelsFetch(bridge: MainActivity.NativeBridge, activity: MainActivity): String {
        val api = activity.finance
        return bridge.okData(ApiClient.get(api.api, "/finance/recharge/channels"))
    }
