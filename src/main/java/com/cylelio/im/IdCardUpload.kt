/*
 * Uploads an ID card photo given by URI for real-name verification and posts a JSON result to the
 * web page under callbackId. It checks the MIME type, turns the URI into a temporary file on the
 * IO dispatcher, enforces a size cap, then uploads, and finally deletes the temporary file.
 */
package com.cylelio.im

import android.net.Uri
import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.json.JSONObject

suspend fun idCardUpload(
        activity: MainActivity,
        uriString: String,
        callbackId: String,
        holderName: String
    ) {
        // Declared outside try so that finally can delete the file after an early return or an
        // exception.
        var tempFile: File? = null
        try {
            val uri = Uri.parse(uriString)
            // A missing MIME type defaults to image/jpeg and so passes the format check.
            val mime = activity.contentResolver.getType(uri) ?: "image/jpeg"
            if (!mime.contains("jpeg") && !mime.contains("jpg") && !mime.contains("png")) {
                MainActivity.postResultToWeb(callbackId, activity, """{"ok":false,"message":"身份证照片仅支持JPG或PNG格式"}""")
                return
            }
            val ext = if (mime.contains("png")) "png" else "jpg"
            tempFile = withContext(Dispatchers.IO) { runBody<File>(UriLaunchLambda(activity, uri, ext, null)) }
            // The cap is 40 * 1024 * 1024 = 41,943,040 bytes, and a larger file is rejected before
            // any upload.
            if (tempFile.length() > 40 * 1024 * 1024L) {
                MainActivity.postResultToWeb(callbackId, activity, """{"ok":false,"message":"身份证照片大小必须在40MB以内"}""")
                return
            }
            val api = activity.realname
            val fileName = "idcard_${holderName}_${System.currentTimeMillis()}.$ext"
            val response = api.uploadRealNameMedia(holderName, tempFile, fileName, mime, MainActivity.randomUuid(activity))
            MainActivity.postResultToWeb(callbackId, activity, """{"ok":true,"media":$response}""")
        } catch (e: Exception) {
            MainActivity.postResultToWeb(callbackId, activity, """{"ok":false,"message":${JSONObject.quote(e.message ?: "上传失败")}}""")
        } finally {
            tempFile?.delete()
        }
    }
