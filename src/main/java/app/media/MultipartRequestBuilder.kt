package app.media

import java.io.File
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.MultipartBody
import okhttp3.Request
import okhttp3.RequestBody.Companion.asRequestBody

/**
 * Sets up a multipart POST to [route] under the current API base: the form [fields] and the
 * [file] as the part "file" named [fileName]. Run through `ApiClient.run`.
 */
class MultipartRequestBuilder(
    private val fields: Map<String, String>,
    private val fileName: String,
    private val file: File,
    private val mimeType: String,
    private val route: String,
) : (Request.Builder) -> Request.Builder {
    override fun invoke(builder: Request.Builder): Request.Builder {
        val body = MultipartBody.Builder().setType(MultipartBody.FORM)
        // Form fields go before the file part, in the map's order.
        fields.forEach { (name, value) -> body.addFormDataPart(name, value) }
        body.addFormDataPart("file", fileName, file.asRequestBody(mimeType.toMediaTypeOrNull()))
        // apiBase is read when the request is built, so a route change made before then is picked
        // up.
        return builder.url(ServerEndpoints.apiBase + route).post(body.build())
    }
}
