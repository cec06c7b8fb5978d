/*
 * Builds a recharge request with a fresh random requestId, posts it to the finance API, and
 * returns the okData-wrapped response.
 */
package com.cylelio.im

import app.media.ApiClient
import org.json.JSONObject

suspend fun rechargeCreate(
        activity: MainActivity,
        amountCents: String,
        channelId: String,
        proofMediaId: String,
        remark: String,
        bridge: MainActivity.NativeBridge
    ): String {
        val body = JSONObject()
            .put("requestId", MainActivity.randomUuid(activity))
            .put("amountCents", amountCents.toLong())
            .put("channelId", channelId)
            .put("proofMediaId", proofMediaId)
            .put("remark", remark)
        val api = activity.finance
        return bridge.okData(ApiClient.post(api.api, "/finance/recharges", body))
    }
