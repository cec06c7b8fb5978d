/*
 * Fetches the withdrawal policy from the finance API and wraps the response with bridge.okData.
 */
package com.cylelio.im

import app.media.ApiClient

class FetchWithdrawalPolicy(
  private val bridge: MainActivity.NativeBridge,
  private val activity: MainActivity,
) {
  suspend operator fun invoke() =
    bridge.okData(ApiClient.get(
      activity.finance.api,
        "/finance/withdrawal-policy",
    ))
}
