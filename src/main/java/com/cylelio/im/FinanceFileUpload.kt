/*
 * Uploads a file as a recharge proof through the finance service, tagged with a request id from
 * randomUuid.
 */
package com.cylelio.im

import java.io.File

suspend fun financeFileUpload(file: File, fileName: String, contentType: String, activity: MainActivity): Any? {
    val finance = activity.finance
    val requestId = activity.randomUuid()
    return finance.uploadRechargeProof(file, fileName, contentType, requestId)
}
