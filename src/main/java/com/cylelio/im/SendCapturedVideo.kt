/*
 * Sends a captured MP4 as a video message and posts the result to the web callback. The top-level
 * function does the work, and RecordedVideoTask wraps it as a suspend block that takes a
 * CoroutineScope. Either way, the temp file is deleted when the send finishes.
 */
package com.cylelio.im

import com.cylelio.im.MainActivity.Companion.postResultToWeb
import app.chat.UploadTask
import org.json.JSONObject
import java.io.File

/**
 * 发送拍摄的视频
 * 注意：tempFile 会在方法结束后删除
 */
suspend fun sendCapturedVideo(
    activity: MainActivity,
    callbackId: String,
    chatType: Int,
    chatId: String,
    tempFile: File
) {
    try {
        // The name comes from the current millisecond count, so two recordings in the same
        // millisecond get the same name.
        val name = "cap_${System.currentTimeMillis()}.mp4"
        // Passes the 4 and "video" pair. Where the photo path passes a MediaUrlSanitizer, this one
        // passes an UploadTask built from the same name, file and MIME type.
        val result = activity.chat.sendMedia(
            chatType, chatId.toLong(), 4, "video",
            tempFile, name, "video/mp4",
            UploadTask(name, tempFile, "video/mp4")
        )
        postResultToWeb(callbackId, activity, result)
    } catch (e: Exception) {
        // JSONObject.quote escapes the error text. A null message falls back to the fixed failure
        // text.
        postResultToWeb(callbackId, activity,
            """{"ok":false,"message":${JSONObject.quote(e.message ?: "录像发送失败")}}""")
    } finally {
        // Runs after success, failure and cancellation, so callers must not reuse tempFile.
        tempFile.delete()
    }
}

/** [sendCapturedVideo] as the coroutine block RecordResultHandler launches (the continuation slot is unused). */
class RecordedVideoTask(
    private val activity: MainActivity, private val callbackId: String, private val chatType: Int,
    private val chatId: String, private val tempFile: File, @Suppress("UNUSED_PARAMETER") completion: Any?
) : suspend (kotlinx.coroutines.CoroutineScope) -> Unit {
    override suspend fun invoke(scope: kotlinx.coroutines.CoroutineScope) = sendCapturedVideo(activity, callbackId, chatType, chatId, tempFile)
}
