/*
 * Wraps ApiClient calls for private WebRTC call setup, chunked file upload, real-name verification
 * and finance media uploads. Each method builds a path and body and hands them to api.get,
 * api.post or api.run. When the response is not the expected JSON type, a method either returns a
 * default JSONObject or JSONArray or throws ApiException. Chunked upload is a multi-step flow:
 * init returns an uploadId and a chunk size, parts are sent in index order, and then complete is
 * called. The companion object holds stateless URL-encoding helpers and a query builder.
 */
package app.media

import app.chat.UploadTask
import java.io.File
import java.io.RandomAccessFile
import java.net.URLEncoder
import org.json.JSONArray
import org.json.JSONObject

/**
 * 媒体上传、实名认证与私密连麦（WebRTC）相关接口。
 */
class MediaApi(
    val api: ApiClient
) {
    /**
     * Getter that returns api itself, so code using client and code using api share one ApiClient.
     */
    val client get() = api

    // ===================== 私密连麦（WebRTC）=====================

    /** 获取当前有效的 ICE 服务器列表（TURN/STUN），无数据时返回空数组。 */
    suspend fun getIceServers(): JSONArray =
        (api.get("/webrtc/private/ice-servers") as? JSONArray) ?: JSONArray()

    companion object {
        /** URL 编码任意值，null 视为空字符串。 */
        @JvmStatic
        fun encodeValue(value: Any?): String =
            URLEncoder.encode(value?.toString() ?: "", "UTF-8")

        @JvmStatic
        fun encodeText(value: String): String =
            URLEncoder.encode(value, "UTF-8")

        // These four aliases and encodeText use the same form-style encoding, so path segments and
        // query values are encoded identically; for example, a space becomes + rather than %20.
        @JvmStatic fun encode(value: String) = encodeText(value)
        @JvmStatic fun encodePathSegment(value: String) = encodeText(value)
        @JvmStatic fun encodeSegment(value: String) = encodeText(value)
        @JvmStatic fun encodeQueryParam(value: String) = encodeText(value)

        /** 拼出 /webrtc/private/{route}?uid=...[&mode=...]。 */
        @JvmStatic
        fun buildPrivateUrl(route: String, uid: Long, mode: String?): String {
            // For example, route join, uid 42 and mode null give /webrtc/private/join?uid=42, and
            // mode audio adds &mode=audio; an empty mode is dropped just like null.
            val q = buildString {
                append("uid=").append(encodeValue(uid))
                if (!mode.isNullOrEmpty()) append("&mode=").append(encodeValue(mode))
            }
            return "/webrtc/private/$route?$q"
        }
    }

    // ===================== 分片上传 =====================

    /** 分片上传（init + part + complete），返回 complete 接口的原始响应。 */
    suspend fun uploadChunked(
        file: File,
        mediaType: String,
        fileName: String,
        contentType: String
    ): Any? {
        // The size is read once and used both in the init body and to bound the last chunk's
        // length.
        val fileSize = file.length()
        val initBody = JSONObject().apply {
            put("mediaType", mediaType)
            put("fileName", fileName)
            put("contentType", contentType)
            put("size", fileSize)
            put("isPermanent", false)
            // Only image uploads request a thumbnail size.
            if (mediaType == "image") put("thumbSizeKb", 50)
        }
        val init = api.run(UploadTask("/file/upload/chunked/init", initBody, api, 1))
            as? JSONObject
            ?: throw ApiException(-1, 12, "初始化上传失败", false)
        val uploadId = init.optString("uploadId")
        val chunkSize = init.optInt("chunkSize")
        val totalChunks = init.optInt("totalChunks")
        // totalChunks is not checked here: if it is 0 or missing, the loop is skipped and complete
        // is called with no parts sent.
        if (uploadId.isEmpty() || chunkSize <= 0) {
            throw ApiException(-1, 12, "初始化上传响应异常", false)
        }
        var index = 0
        RandomAccessFile(file, "r").use { raf ->
            while (index < totalChunks) {
                // chunkSize is widened to Long before multiplying so that offsets past 2 GB do not
                // overflow Int. With chunkSize 1048576 and fileSize 2500000, index 2 gives offset
                // 2097152 and len 402848.
                val offset = index * chunkSize.toLong()
                val len = minOf(chunkSize.toLong(), fileSize - offset).toInt()
                // If the server reports more chunks than the file can fill, the first empty chunk
                // ends the loop.
                if (len <= 0) break
                val buf = ByteArray(len)
                raf.seek(offset)
                raf.readFully(buf)
                val partPath = "/file/upload/chunked/part" +
                    "?uploadId=$uploadId" +
                    "&index=$index"
                // Parts are sent one at a time and their responses are ignored; an exception from
                // run leaves the loop, and complete is never called.
                api.run(UploadTask(partPath, buf, api, 2))
                index++
            }
        }
        val completePath = "/file/upload/chunked/complete?uploadId=$uploadId"
        // Complete takes an empty JSON body; its raw response is passed back unchecked.
        return api.run(UploadTask(completePath, JSONObject(), api, 1))
    }

    /** 分片上传，要求 complete 接口返回 JSON 对象。 */
    suspend fun uploadChunkedFile(
        file: File,
        mediaType: String,
        fileName: String,
        contentType: String
    ): JSONObject =
        uploadChunked(file, mediaType, fileName, contentType) as? JSONObject
            ?: throw ApiException(-1, 12, "完成上传响应异常", false)

    // ===================== 实名认证 =====================

    /** 获取当前登录用户的实名认证状态，无数据时视为未提交。 */
    suspend fun getRealNameStatus(): JSONObject =
        api.get("/realname-auth/self") as? JSONObject
            ?: JSONObject().put("status", "NOT_SUBMITTED")

    /** 提交实名认证申请（返回审核状态）。 */
    suspend fun submitRealNameAuth(
        requestId: String,
        realName: String,
        idCardNumber: String,
        frontMediaId: String,
        backMediaId: String
    ): JSONObject {
        val body = JSONObject().apply {
            put("requestId", requestId)
            put("realName", realName)
            put("idCardNumber", idCardNumber)
            put("frontMediaId", frontMediaId)
            put("backMediaId", backMediaId)
        }
        // A response that is not a JSON object is treated as an accepted submission awaiting
        // review.
        return api.post("/realname-auth", body) as? JSONObject
            ?: JSONObject().put("status", "PENDING")
    }

    /** 实名认证：上传单个媒体文件。 */
    suspend fun uploadRealNameMedia(
        field: String,
        file: File,
        fileName: String,
        mimeType: String,
        requestId: String
    ): JSONObject {
        // The requestId goes as a form field alongside the file, and field picks the upload path.
        val task = MultipartRequestBuilder(
            mapOf("requestId" to requestId),
            fileName, file, mimeType,
            "/realname-auth/media/$field"
        )
        val resp = api.run(task)
        return resp as? JSONObject
            ?: throw ApiException(-1, 12, "上传结果缺少凭证", false)
    }

    // ===================== 财务凭证 =====================

    /** 上传充值凭证。 */
    suspend fun uploadRechargeProof(
        file: File,
        fileName: String,
        mimeType: String,
        requestId: String
    ): JSONObject {
        val task = MultipartRequestBuilder(
            mapOf("requestId" to requestId),
            fileName, file, mimeType,
            "/finance/media/recharge-proof"
        )
        return api.run(task) as? JSONObject
            ?: throw ApiException(-1, 12, "上传凭证失败", false)
    }

    /** 上传提现收款码。 */
    suspend fun uploadWithdrawPayoutQr(
        file: File,
        fileName: String,
        mimeType: String,
        requestId: String
    ): JSONObject {
        val task = MultipartRequestBuilder(
            mapOf("requestId" to requestId),
            fileName, file, mimeType,
            "/finance/media/withdraw-payout-qr"
        )
        return api.run(task) as? JSONObject
            ?: throw ApiException(-1, 12, "上传收款码失败", false)
    }

    /**
     * Delegates to uploadWithdrawPayoutQr, so both names hit the same endpoint.
     */
    suspend fun uploadWithdrawQr(file: File, fileName: String, mimeType: String, requestId: String) =
        uploadWithdrawPayoutQr(file, fileName, mimeType, requestId)
}
