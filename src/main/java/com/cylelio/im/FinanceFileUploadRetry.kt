/*
 * Uploads a file as a withdrawal QR through the finance service, tagged with a request id from
 * randomUuid.
 */
package com.cylelio.im

import java.io.File

suspend fun financeFileUploadRetry(file: File, fileName: String, contentType: String, activity: MainActivity): Any? {
    val finance = activity.finance
    val requestId = activity.randomUuid()
    return finance.uploadWithdrawQr(file, fileName, contentType, requestId)
}
