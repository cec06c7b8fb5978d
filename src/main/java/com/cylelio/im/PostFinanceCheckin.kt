/*
 * Deferred action that posts an empty JSON object to the finance check-in endpoint.
 */
package com.cylelio.im

import app.media.ApiClient
import org.json.JSONObject

fun MainActivity.NativeBridge.postFinanceCheckin(): suspend () -> Any? = { okData(ApiClient.post(finance.api, "/finance/checkin", JSONObject())) }
