/*
 * Fetches one page of recharges and adds an encoded status filter only when status is non-empty.
 */
package com.cylelio.im

import app.media.ApiClient
import app.media.MediaApi

suspend fun rechargeListFetch(bridge: MainActivity.NativeBridge, activity: MainActivity, page: Int, pageSize: Int, status: String): String {
        val api = activity.finance
        // An empty status omits the parameter entirely.
        val statusParam = if (status.isNotEmpty()) "&status=${MediaApi.encode(status)}" else ""
        return bridge.okData(ApiClient.get(api.api, "/finance/recharges?page=$page&pageSize=$pageSize$statusParam"))
    }
