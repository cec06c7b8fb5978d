/*
 * Returns a deferred bridge action that deletes one bank card, tagging the request with a fresh
 * requestId.
 */
package com.cylelio.im

import app.media.ApiClient
import app.media.MediaApi
import org.json.JSONObject

fun MainActivity.NativeBridge.deleteBankCard(cardId: String): suspend () -> Any? = {
    val body = JSONObject().put("requestId", randomUuid())
    okData(ApiClient.delete(finance.api, "/finance/bank-cards/${MediaApi.encodeSegment(cardId)}", body))
}
