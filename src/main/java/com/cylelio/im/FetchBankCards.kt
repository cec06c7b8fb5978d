/*
 * Returns a deferred bridge action that fetches the bank-card list.
 */
package com.cylelio.im

import app.media.ApiClient

fun MainActivity.NativeBridge.fetchBankCards(): suspend () -> Any? = { okData(ApiClient.get(finance.api, "/finance/bank-cards")) }
