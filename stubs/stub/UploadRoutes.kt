// Stand-in server routes (not the real server): file uploads and downloads. Chunked upload
// (/file/upload/chunked/init, part in index order, complete), the multipart media routes
// (/finance/media/*, /realname-auth/media/*) and GET /files/<id>/<name> serving what was stored.
package stub

import java.io.ByteArrayOutputStream
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.MultipartReader
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.RecordedRequest
import okio.Buffer
import org.json.JSONObject

class UploadRoutes(private val state: StubState) : StubRoutes {
    private class Pending(val ownerId: Long, val init: JSONObject, val chunkSize: Int) {
        val data = ByteArrayOutputStream()
        var next = 0
    }

    private val pending = HashMap<String, Pending>()

    override fun handle(req: RecordedRequest, user: StubUser?): MockResponse? = synchronized(state) {
        when {
            req.match("POST", "/file/upload/chunked/init") != null -> {
                val init = req.json()
                val size = init.optLong("size")
                if (size <= 0 || init.optString("fileName").isEmpty()) return@synchronized fail(400, "`size` and `fileName` required")
                val id = "up${state.nextId()}"
                pending[id] = Pending(user!!.id, init, state.chunkSize)
                ok(JSONObject().put("uploadId", id).put("chunkSize", state.chunkSize).put("totalChunks", (size + state.chunkSize - 1) / state.chunkSize))
            }
            req.match("PUT", "/file/upload/chunked/part") != null -> {
                val up = pending[req.query("uploadId")] ?: return@synchronized fail(404, "upload not found")
                if (req.query("index")?.toIntOrNull() != up.next) return@synchronized fail(400, "part ${req.query("index")} out of order, expected ${up.next}")
                if (req.bodySize > up.chunkSize) return@synchronized fail(400, "part larger than chunkSize")
                up.data.write(req.body.clone().readByteArray())
                up.next++
                ok(JSONObject().put("index", up.next - 1))
            }
            req.match("POST", "/file/upload/chunked/complete") != null -> {
                val id = req.query("uploadId")
                val up = pending[id] ?: return@synchronized fail(404, "upload not found")
                if (up.data.size().toLong() != up.init.optLong("size")) return@synchronized fail(400, "size mismatch: got ${up.data.size()}")
                pending.remove(id)
                val m = store(up.ownerId, up.init.optString("fileName"), up.init.optString("contentType"), up.data.toByteArray(), emptyMap())
                val out = mediaJson(m).put("mediaType", up.init.optString("mediaType"))
                // The stand-in makes no thumbnails: an image's thumbnail is the image itself.
                if (up.init.optString("mediaType") == "image") out.put("thumbUrl", m.url).put("originUrl", m.url)
                ok(out)
            }
            req.match("POST", "/finance/media/(recharge-proof|withdraw-payout-qr)") != null ||
                req.match("POST", "/realname-auth/media/([^/]+)") != null -> multipart(req, user!!)
            req.match("GET", "/files/([^/]+)/.*") != null -> {
                val m = state.media[req.match("GET", "/files/([^/]+)/.*")!![0]]
                    ?: return@synchronized MockResponse().setResponseCode(404)
                MockResponse().setHeader("Content-Type", m.contentType).setBody(Buffer().write(m.bytes))
            }
            else -> null
        }
    }

    private fun multipart(req: RecordedRequest, user: StubUser): MockResponse {
        val boundary = req.getHeader("Content-Type")?.toMediaType()?.parameter("boundary") ?: return fail(400, "multipart body required")
        val fields = HashMap<String, String>()
        var file: Triple<String, String, ByteArray>? = null
        MultipartReader(req.body.clone(), boundary).use { reader ->
            while (true) {
                val part = reader.nextPart() ?: break
                val disposition = part.headers["Content-Disposition"].orEmpty()
                val name = Regex("\\bname=\"([^\"]*)\"").find(disposition)?.groupValues?.get(1).orEmpty()
                val fileName = Regex("filename=\"([^\"]*)\"").find(disposition)?.groupValues?.get(1)
                if (fileName == null) fields[name] = part.body.readUtf8()
                else file = Triple(fileName, part.headers["Content-Type"] ?: "application/octet-stream", part.body.readByteArray())
            }
        }
        val (fileName, type, bytes) = file ?: return fail(400, "`file` part required")
        if (bytes.isEmpty()) return fail(400, "empty file")
        val m = store(user.id, fileName, type, bytes, fields + ("route" to req.route))
        return ok(mediaJson(m))
    }

    private fun store(ownerId: Long, fileName: String, type: String, bytes: ByteArray, fields: Map<String, String>): StubMedia {
        val m = StubMedia("m${state.nextId()}", ownerId, fileName, type, bytes, fields)
        state.media[m.id] = m
        return m
    }

    private fun mediaJson(m: StubMedia) = JSONObject().put("mediaId", m.id).put("url", m.url)
        .put("fileName", m.fileName).put("contentType", m.contentType).put("size", m.bytes.size)
}
