/*
 * Sends a recorded voice file to a chat, then posts the returned message or an error to the web
 * callback.
 */
package com.cylelio.im

import org.json.JSONObject
import java.io.File

suspend fun sendVoiceMessage(
    activity: MainActivity,
    callbackId: String,
    chatType: Int,
    chatId: String,
    audioFile: File,
    duration: Int
) {
    try {
        val message = activity.chat.sendVoice(chatType, chatId.toLong(), audioFile, duration)
        MainActivity.postResultToWeb(callbackId, activity, message)
    } catch (e: Exception) {
        MainActivity.postResultToWeb(
            callbackId,
            activity,
            """{"ok":false,"message":${JSONObject.quote(e.message ?: "语音发送失败")}}"""
        )
    } finally {
        // Runs after both success and failure, so the audio file is always removed.
        audioFile.delete()
    }
}
