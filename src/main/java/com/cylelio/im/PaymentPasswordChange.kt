/*
 * Changes the payment password by PUTting the current account password, the new payment password
 * and a fresh requestId to the finance payment-password path, then wrapping the reply with okData.
 */
package com.cylelio.im

import org.json.JSONObject

suspend fun paymentPasswordChange(bridge: MainActivity.NativeBridge, activity: MainActivity, currentPassword: String, newPassword: String): Any? {
    val payload = JSONObject().put("requestId", activity.randomUuid())
        .put("currentAccountPassword", currentPassword)
        .put("newPaymentPassword", newPassword)
    return bridge.okData(activity.finance.api.putJson("/finance/payment-password", payload))
}
