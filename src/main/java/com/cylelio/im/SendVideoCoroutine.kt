/*
 * Sends a picked video into a conversation. It gets a local File for the content URI off the main
 * thread, enforces a size cap, sends it through chat.sendMedia and posts the resulting JSON to the
 * web callback. Once that File exists, finally deletes it in every outcome.
 */
package com.cylelio.im

import android.net.Uri
import androidx.lifecycle.lifecycleScope
import app.chat.UploadTask
import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.json.JSONObject

fun MainActivity.sendVideoCoroutine(videoUri: String, callbackId: String, type: Int, conversationId: String) {
    lifecycleScope.launch {
        var temp: File? = null
        try {
            val uri = Uri.parse(videoUri)
            // An unknown type falls back to video/mp4, and the extension below is matched by
            // substring, so video/x-matroska yields mkv.
            val mimeType = contentResolver.getType(uri) ?: "video/mp4"
            val ext = when {
                "webm" in mimeType -> "webm"
                "quicktime" in mimeType || "mov" in mimeType -> "mov"
                "matroska" in mimeType -> "mkv"
                "avi" in mimeType -> "avi"
                else -> "mp4"
            }
            val source = withContext(Dispatchers.IO) { runBody<File>(UriImportTask(this@sendVideoCoroutine, uri, ext, null)) }
            // Set before the size check so that finally still deletes the file on the early
            // return.
            temp = source
            // Videos larger than 500 MB are rejected
            if (source.length() > 524288000L) { postResultToWeb(callbackId, """{"ok":false,"message":"视频超过500MB"}"""); return@launch }
            val fileName = "vid_${System.currentTimeMillis()}.$ext"
            // A non-numeric conversationId makes toLong() throw, and the catch reports that as ok
            // false.
            val sendJson = chat.sendMedia(type, conversationId.toLong(), 4, "video", source, fileName, mimeType, UploadTask(fileName, source, mimeType))
            postResultToWeb(callbackId, sendJson)
        } catch (e: Exception) { postResultToWeb(callbackId, """{"ok":false,"message":${JSONObject.quote(e.message ?: "视频发送失败")}}""") }
        finally { temp?.delete() }
    }
}
