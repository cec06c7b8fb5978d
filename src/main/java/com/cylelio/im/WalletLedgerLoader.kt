package com.cylelio.im

import app.media.getJson

/** Fetches one page of the wallet ledger from the finance service and wraps it with `okData`. */
internal suspend fun WalletLedgerLoader(self: MainActivity.NativeBridge, activity: MainActivity, page: Int, pageSize: Int) =
    self.okData(getJson(activity.finance.client, "/finance/wallet/ledger?page=$page&pageSize=$pageSize"))
