package com.cylelio.im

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
        val name = "cap_${System.currentTimeMillis()}.mp4"
        // name, tempFile and the MIME type are passed directly and inside UploadTask, so both sets
        // must match.
        val result = activity.chat.sendMedia(
            chatType, chatId.toLong(), 4, "video",
            tempFile, name, "video/mp4",
            UploadTask(name, tempFile, "video/mp4")
        )
        postResultToWeb(callbackId, activity, result)
    } catch (e: Exception) {
        postResultToWeb(callbackId, activity,
            """{"ok":false,"message":${JSONObject.quote(e.message ?: "录像发送失败")}}""")
    } finally {
        // Runs after success or failure, so tempFile is always removed once this returns.
        tempFile.delete()
    }
}
