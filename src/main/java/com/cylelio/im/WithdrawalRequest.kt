/*
 * Submits a withdrawal by POSTing a payload built from the caller's fields to the finance
 * withdrawals path and wrapping the reply with okData.
 */
package com.cylelio.im

import org.json.JSONObject

/**
 * If amountCents is not a valid Long, toLong throws before any request is sent. An empty id for
 * the chosen method is sent as JSON null, so "bank" with bankCardId "" sends bankCardId null.
 */
suspend fun withdrawalRequest(payoutMethod: String, activity: MainActivity, bankCardId: String, payoutQrMediaId: String, amountCents: String, paymentPassword: String, bridge: MainActivity.NativeBridge): Any? {
    // Bank payouts carry a card id, all other methods a QR media id
    val payload = JSONObject()
        .put("requestId", activity.randomUuid())
        .put("payoutMethod", payoutMethod)
        .put("bankCardId", if (payoutMethod.equals("BANK", ignoreCase = true) && bankCardId.isNotEmpty()) bankCardId else JSONObject.NULL)
        .put("payoutQrMediaId", if (!payoutMethod.equals("BANK", ignoreCase = true) && payoutQrMediaId.isNotEmpty()) payoutQrMediaId else JSONObject.NULL)
        .put("amountCents", amountCents.toLong())
        .put("paymentPassword", paymentPassword)
    return bridge.okData(activity.finance.api.postJson("/finance/withdrawals", payload))
}
