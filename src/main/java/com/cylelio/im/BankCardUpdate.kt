/*
 * Updates a bank card by PUTting the given card JSON, with a fresh requestId added, to the finance
 * path for the encoded card id.
 */
package com.cylelio.im

import app.media.MediaApi
import org.json.JSONObject

suspend fun bankCardUpdate(bridge: MainActivity.NativeBridge, activity: MainActivity, cardId: String, cardJson: String): Any? {
    val finance = activity.finance
    val payload = JSONObject(cardJson).put("requestId", activity.randomUuid())
    return bridge.okData(finance.api.putJson("/finance/bank-cards/${MediaApi.encodePathSegment(cardId)}", payload))
}
