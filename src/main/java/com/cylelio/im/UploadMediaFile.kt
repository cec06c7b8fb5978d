/*
 * Turns the content at a URI into a local file, uploads it through the given uploader if it is
 * small enough, and posts the media or an error to the web callback; any local file created is
 * deleted at the end.
 */
package com.cylelio.im

import android.net.Uri
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.json.JSONObject
import java.io.File

suspend fun uploadMediaFile(
    uriString: String,
    activity: MainActivity,
    callbackId: String,
    uploader: suspend (File, String, String) -> JSONObject
) {
    var tempFile: File? = null
    try {
        val uri = Uri.parse(uriString)
        // With no type from the resolver, the content is treated as JPEG.
        val mimeType = activity.contentResolver.getType(uri) ?: "image/jpeg"
        // File extension is derived from the MIME type, defaulting to jpg
        val ext = when {
            // These are substring checks, so "image/png" gives png, while a type such as
            // "image/gif" falls back to jpg.
            mimeType.contains("png") -> "png"
            mimeType.contains("webp") -> "webp"
            else -> "jpg"
        }
        val localFile = withContext(Dispatchers.IO) { runBody<File>(UriSaveLambda(activity, uri, ext, null)) }
        tempFile = localFile
        // The limit is 20,971,520 bytes, and a file of exactly that size is still uploaded.
        if (localFile.length() <= 20L * 1024 * 1024) {
            val fileName = "finmedia_${System.currentTimeMillis()}.$ext"
            val media = uploader(localFile, fileName, mimeType)
            MainActivity.postResultToWeb(callbackId, activity, """{"ok":true,"media":$media}""")
        } else {
            MainActivity.postResultToWeb(callbackId, activity, """{"ok":false,"message":"图片超过20MB"}""")
        }
    } catch (e: Exception) {
        MainActivity.postResultToWeb(callbackId, activity, """{"ok":false,"message":${JSONObject.quote(e.message ?: "上传失败")}}""")
    } finally {
        // This is still null if creating the file failed, so only a file that was created gets
        // deleted.
        tempFile?.delete()
    }
}
