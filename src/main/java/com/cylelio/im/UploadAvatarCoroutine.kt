/*
 * Uploads a content Uri as an avatar image and posts the result to callbackId. It resolves a MIME
 * type and extension, gets a temp File on the IO dispatcher, rejects files over 20 MB, then
 * uploads through chat. Errors become ok false JSON.
 */
package com.cylelio.im

import android.net.Uri
import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.json.JSONObject

internal suspend fun uploadAvatarCoroutine(activity: MainActivity, uriStr: String, callbackId: String) {
    var tmp: File? = null
    try {
        val uri = Uri.parse(uriStr)
        // An unknown MIME type falls back to image/jpeg.
        val mime = activity.contentResolver.getType(uri) ?: "image/jpeg"
        // For example, image/png gives png, image/webp gives webp, and anything else gives jpg.
        val ext = when {
            mime.contains("png") -> "png"
            mime.contains("webp") -> "webp"
            else -> "jpg"
        }
        tmp = withContext(Dispatchers.IO) {
            runBody<File>(UriOpenLambda(activity, uri, ext, null))
        }
        // The limit is 20 × 1024 × 1024 = 20,971,520 bytes.
        if (tmp.length() > 20 * 1024 * 1024L) {
            activity.postResultToWeb(callbackId, """{"ok":false,"message":"图片超过20MB"}""")
            return
        }
        val manager = activity.chat
        // The current time in milliseconds makes the file name differ between uploads.
        val result = manager.uploadImage(tmp, "avatar_${System.currentTimeMillis()}.$ext", mime)
        activity.postResultToWeb(callbackId, result)
    } catch (e: Exception) {
        val msg = JSONObject.quote(e.message ?: "换头像失败")
        activity.postResultToWeb(callbackId, """{"ok":false,"message":$msg}""")
    } finally {
        // The temp file is deleted on every path, including the early oversize return.
        tmp?.delete()
    }
}
