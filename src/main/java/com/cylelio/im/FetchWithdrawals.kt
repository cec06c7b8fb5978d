/*
 * Fetches one page of withdrawals from the finance API, optionally filtered by status, and wraps
 * the response with bridge.okData.
 */
package com.cylelio.im

import app.media.ApiClient
import app.media.MediaApi

class FetchWithdrawals(
  private val bridge: MainActivity.NativeBridge,
  private val activity: MainActivity,
  private val page: Int,
  private val pageSize: Int,
  private val status: String,
) {
  /**
   * With page 2, pageSize 20 and an empty status, the path is
   * /finance/withdrawals?page=2&pageSize=20; a non-empty status is URL-encoded and appended as
   * &status=.
   */
  suspend operator fun invoke() =
    bridge.okData(ApiClient.get(
      activity.finance.api,
        "/finance/withdrawals?page=$page&pageSize=$pageSize${if (status.isNotEmpty()) "&status=${MediaApi.encodeQueryParam(status)}" else ""}",
    ))
}
