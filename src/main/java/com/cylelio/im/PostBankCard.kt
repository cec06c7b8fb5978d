/*
 * Returns a deferred action that posts a new bank card built from the web's JSON plus a fresh
 * requestId.
 */
package com.cylelio.im

import app.media.ApiClient
import org.json.JSONObject

fun MainActivity.NativeBridge.postBankCard(requestJson: String): suspend () -> Any? = {
    val body = JSONObject(requestJson).put("requestId", randomUuid())
    okData(ApiClient.post(finance.api, "/finance/bank-cards", body))
}
