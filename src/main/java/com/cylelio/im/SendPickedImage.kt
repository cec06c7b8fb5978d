/*
 * Copies a picked image URI into a temp file, checks its size, then sends it as an image message
 * and posts the outcome to the web callback. The temp file is deleted in every case once it
 * exists.
 */
package com.cylelio.im

import com.cylelio.im.MainActivity.Companion.postResultToWeb
import android.net.Uri
import app.chat.MediaUrlSanitizer
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.json.JSONObject
import java.io.File

/**
 * 发送选择的图片
 * 注意：会在方法结束后删除临时文件
 */
suspend fun sendPickedImage(
    uriString: String,
    activity: MainActivity,
    callbackId: String,
    chatType: Int,
    chatId: String
) {
    var tmp: File? = null
    try {
        val uri = Uri.parse(uriString)
        // Uses image/jpeg when the resolver reports no type.
        val mime = activity.contentResolver.getType(uri) ?: "image/jpeg"
        // Picks the extension by substring match. For example, image/png gives png, and image/heic
        // gives jpg.
        val ext = when { mime.contains("png") -> "png"
            mime.contains("webp") -> "webp"; mime.contains("gif") -> "gif"; else -> "jpg" }
        // Copies the content through runBody and UriCopyTask on the IO dispatcher, which keeps the
        // blocking copy off the caller's thread.
        tmp = withContext(Dispatchers.IO) { runBody<File>(UriCopyTask(activity, uri, ext, null)) }
        // The limit is 20 × 1024 × 1024 = 20971520 bytes. A larger file returns early, and finally
        // still deletes it.
        if (tmp.length() > 20 * 1024 * 1024) {
            postResultToWeb(callbackId, activity, """{"ok":false,"message":"图片超过20MB"}"""); return
        }
        val name = "img_${System.currentTimeMillis()}.$ext"
        val result = activity.chat.sendMedia(
            chatType, chatId.toLong(), 1, "image",
            tmp, name, mime,
            MediaUrlSanitizer.INSTANCE
        )
        postResultToWeb(callbackId, activity, result)
    } catch (e: Exception) {
        postResultToWeb(callbackId, activity,
            """{"ok":false,"message":${JSONObject.quote(e.message ?: "图片发送失败")}}""")
    } finally {
        // tmp stays null if parsing or copying throws before assignment, so in that case nothing
        // is deleted.
        tmp?.delete()
    }
}
