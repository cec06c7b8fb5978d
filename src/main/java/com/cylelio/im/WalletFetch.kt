/*
 * Fetches the wallet JSON from finance and wraps it with okData.
 */
package com.cylelio.im

suspend fun walletFetch(bridge: MainActivity.NativeBridge, activity: MainActivity): Any? {
    return bridge.okData(activity.finance.api.getJson("/finance/wallet"))
}
