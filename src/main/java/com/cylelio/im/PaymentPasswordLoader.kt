package com.cylelio.im

import app.media.getJson

/** Fetches the payment password state from the finance service and wraps it with `okData`. */
internal suspend fun PaymentPasswordLoader(self: MainActivity.NativeBridge, activity: MainActivity) =
    self.okData(getJson(activity.finance.client, "/finance/payment-password"))
