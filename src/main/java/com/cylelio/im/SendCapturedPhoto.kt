/*
 * Sends a captured JPEG as an image message and posts the result to the web callback. The
 * top-level function does the work, and SendCapturedPhoto wraps it as a suspend block that takes a
 * CoroutineScope. Either way, the temp file is deleted when the send finishes.
 */
package com.cylelio.im

import com.cylelio.im.MainActivity.Companion.postResultToWeb
import app.chat.MediaUrlSanitizer
import org.json.JSONObject
import java.io.File

/**
 * 发送拍摄的照片
 * 注意：tempFile 会在方法结束后删除
 */
suspend fun sendCapturedPhoto(
    activity: MainActivity,
    callbackId: String,
    chatType: Int,
    chatId: String,
    tempFile: File
) {
    try {
        // The name comes from the current millisecond count, so two captures in the same
        // millisecond get the same name.
        val name = "cap_${System.currentTimeMillis()}.jpg"
        // Passes the 1 and "image" pair with the JPEG MIME type. The string that sendMedia returns
        // goes to the web unchanged.
        val result = activity.chat.sendMedia(
            chatType, chatId.toLong(), 1, "image",
            tempFile, name, "image/jpeg",
            MediaUrlSanitizer.INSTANCE
        )
        postResultToWeb(callbackId, activity, result)
    } catch (e: Exception) {
        // JSONObject.quote escapes the error text. A null message falls back to the fixed failure
        // text.
        postResultToWeb(callbackId, activity,
            """{"ok":false,"message":${JSONObject.quote(e.message ?: "拍摄发送失败")}}""")
    } finally {
        // Runs after success, failure and cancellation, so callers must not reuse tempFile.
        tempFile.delete()
    }
}

/** [sendCapturedPhoto] as the coroutine block CaptureResultCallback launches (the continuation slot is unused). */
class SendCapturedPhoto(
    private val activity: MainActivity, private val callbackId: String, private val chatType: Int,
    private val chatId: String, private val tempFile: File, @Suppress("UNUSED_PARAMETER") completion: Any?
) : suspend (kotlinx.coroutines.CoroutineScope) -> Unit {
    /**
     * The scope argument is ignored, and only the stored fields are forwarded.
     */
    override suspend fun invoke(scope: kotlinx.coroutines.CoroutineScope) = sendCapturedPhoto(activity, callbackId, chatType, chatId, tempFile)
}
