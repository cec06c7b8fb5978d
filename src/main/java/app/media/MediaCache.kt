package app.media

import android.content.Context
import android.webkit.WebResourceResponse
import app.chat.UploadTask
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.net.HttpURLConnection
import java.net.URL
import java.security.MessageDigest
import java.util.concurrent.Executors

/**
 * Disk cache for chat media on the file base: a cached URL is served from disk (with ranges), an
 * uncached one is streamed from the server while it is written to the cache.
 */
class MediaCache(context: Context) {
    /**
     * The directory is created at construction so later writes find it.
     */
    @JvmField val cacheDir: File = File(context.cacheDir, "media").apply { mkdirs() }
    /**
     * A single thread, so trims never overlap.
     */
    private val trimmer = Executors.newSingleThreadExecutor()

    /** Answers [url] with an optional "bytes=a-b" [range], or null when it is not chat media. */
    fun serve(url: String, range: String?): WebResourceResponse? {
        val base = ServerEndpoints.fileBaseUrl
        // The slash keeps a host that merely starts with the base from matching.
        if (!url.startsWith("$base/")) return null
        // The name is the SHA-256 hex of the whole URL, query included, so URLs that differ only
        // in the query are cached apart.
        val name = MessageDigest.getInstance("SHA-256").digest(url.toByteArray())
            .joinToString("") { HexFormatter.lowerFormat.invoke(it) as String }
        val file = File(cacheDir, name)
        // The MIME guess ignores the query.
        val mime = ResourceHandler.mimeTypeOf(url.substringBefore('?')).first as String
        if (file.isFile) {
            // Touching the file keeps recently served media from being trimmed first.
            file.setLastModified(System.currentTimeMillis())
            val length = file.length()
            val bounds = range?.removePrefix("bytes=")?.split('-')
            val start = bounds?.getOrNull(0)?.toLongOrNull()
            // No range, an unreadable start or a start past the end sends the whole file without a
            // 206.
            if (start == null || start >= length) return WebResourceResponse(mime, null, FileInputStream(file))
            // Open or oversized ends stop at the last byte. Example: length 1000 with "bytes=100-"
            // serves 100-999 with Content-Length 900.
            val end = minOf(bounds.getOrNull(1)?.toLongOrNull() ?: (length - 1), length - 1)
            val input = FileInputStream(file).apply { channel.position(start) }
            return WebResourceResponse(mime, null, 206, "Partial Content",
                mapOf("Content-Range" to "bytes $start-$end/$length", "Accept-Ranges" to "bytes",
                    "Content-Length" to (end - start + 1).toString()),
                LimitedInputStream(input, end - start + 1))
        }
        val connection = URL(url).openConnection() as HttpURLConnection
        // A failed fetch returns null, so the caller falls back to its other handler.
        if (connection.responseCode !in 200..299) {
            connection.disconnect()
            return null
        }
        // Writes go to a .tmp file beside the final one.
        val temp = File(cacheDir, "$name.tmp")
        val stream = CachingInputStream(connection.inputStream, FileOutputStream(temp), UploadTask(temp, file, connection))
        // A trim is queued after each cache miss.
        trimmer.execute(TaskRunnable(0, this))
        // The server's content type, without parameters, wins over the guess.
        return WebResourceResponse(connection.contentType?.substringBefore(';') ?: mime, null, stream)
    }
}
