/*
 * Tests MainActivity's startup on Robolectric, with the RecordingWebView shadow recording what the
 * WebView loads and evaluates. Pages are fetched by passing a hand-built GET request to the
 * WebView client's shouldInterceptRequest and reading the body as text. This shows whether the
 * bundled asset page or a downloaded bundle in h5_active is served, and how the dl_version
 * preference gates the choice. Other tests cover bridge callbacks and inset CSS variables, back
 * handling delegated to the page, the H5 updater's SHA-256 check and its unzip path check, and
 * MediaCache serving and trimming.
 */
package com.cylelio.im

import android.content.Context
import android.net.Uri
import android.webkit.WebResourceRequest
import androidx.core.graphics.Insets
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import app.media.H5UpdateState
import app.media.MediaCache
import app.media.ServerEndpoints
import app.media.TaskRunnable
import java.io.ByteArrayOutputStream
import java.io.File
import java.io.RandomAccessFile
import java.security.MessageDigest
import java.util.zip.ZipEntry
import java.util.zip.ZipOutputStream
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okio.Buffer
import org.json.JSONArray
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import stub.StubServer

@RunWith(RobolectricTestRunner::class)
@Config(shadows = [RecordingWebView::class])
class AppStartTest {
    /**
     * Each test gets its own StubServer, started at construction and closed in tearDown.
     */
    private val server = StubServer().start()

    @After
    fun tearDown() = server.close()

    /**
     * Only getUrl carries data; the other fields describe a plain main-frame GET with no headers.
     */
    private fun request(url: String) = object : WebResourceRequest {
        override fun getUrl(): Uri = Uri.parse(url)
        override fun isForMainFrame() = true
        override fun isRedirect() = false
        override fun hasGesture() = false
        override fun getMethod() = "GET"
        override fun getRequestHeaders(): Map<String, String> = emptyMap()
    }

    /**
     * Returns null when the client does not intercept the URL; otherwise it reads the whole
     * response stream.
     */
    private fun MainActivity.load(url: String): String? =
        shadowOf(webView).webViewClient.shouldInterceptRequest(webView, request(url))?.data?.readBytes()?.decodeToString()

    @Test
    fun pageLoadsFromAssetsOrFromANewerDownloadedBundle() {
        val page = PageDriver(server)
        val url = "https://appassets.androidplatform.net/h5/index.html"
        // At startup the activity loads the index page from the app-assets URL.
        assertEquals(url, shadowOf(page.activity.webView).lastLoadedUrl)
        assertTrue(page.activity.load(url)!!.contains("window.__msResolve"))

        // A downloaded bundle is written to filesDir/h5_active.
        File(page.activity.filesDir, "h5_active").apply { mkdirs() }.resolve("index.html").writeText("<p>downloaded</p>")
        val prefs = page.activity.getSharedPreferences("h5_update", Context.MODE_PRIVATE)
        // With dl_version 15 the asset page is still served; with 16 the downloaded page is
        // served. The test pins the switch between these two values.
        prefs.edit().putInt("dl_version", 15).commit()
        assertTrue(page.activity.load(url)!!.contains("window.__msResolve"))
        prefs.edit().putInt("dl_version", 16).commit()
        assertEquals("<p>downloaded</p>", page.activity.load(url))
    }

    @Test
    fun bridgeResultsReachTheCallbackAndInsetsTheCssVariables() {
        val page = PageDriver(server)
        page.call("checkLoginStatus", "cb-7")
        // No one is logged in yet, so checkLoginStatus answers loggedIn false to callback cb-7.
        assertEquals(false, JSONObject(page.result("cb-7")).getBoolean("loggedIn"))

        // The insets are in pixels: 48 at the top and 24 at the bottom for system bars, and 300 at
        // the bottom for the keyboard.
        val insets = WindowInsetsCompat.Builder()
            .setInsets(WindowInsetsCompat.Type.systemBars(), Insets.of(0, 48, 0, 24))
            .setInsets(WindowInsetsCompat.Type.ime(), Insets.of(0, 0, 0, 300)).build()
        ViewCompat.dispatchApplyWindowInsets(page.activity.webView, insets)
        // Each CSS value is pixels divided by density, truncated to an integer. At density 2, for
        // example, 48 gives 24px.
        val density = page.activity.resources.displayMetrics.density
        // The last script mentioning --safe-top is used, since earlier inset passes may have
        // produced older ones.
        val script = page.awaitScripts { it.contains("--safe-top") }.last()
        assertTrue(script, script.contains("'--safe-top','${(48 / density).toInt()}px'"))
        assertTrue(script, script.contains("'--safe-bottom','${(24 / density).toInt()}px'"))
        assertTrue(script, script.contains("'--safe-ime','${(300 / density).toInt()}px'"))
    }

    @Test
    fun backAsksThePageAndMovesTheTaskBackOnlyWhenItDeclines() {
        val page = PageDriver(server)
        val web = shadowOf(page.activity.webView)
        page.activity.onBackPressedDispatcher.onBackPressed()
        // Back presses are first offered to the page through this exact script.
        assertEquals("(window.__msBack && window.__msBack())===true", web.lastEvaluatedJavascript)
        // A "true" answer means the page handled the back press, so the task stays in front.
        // "false" moves it to the back.
        web.lastEvaluatedJavascriptCallback.onReceiveValue("true")
        assertFalse(shadowOf(page.activity).isTaskMovedToBack)
        web.lastEvaluatedJavascriptCallback.onReceiveValue("false")
        assertTrue(shadowOf(page.activity).isTaskMovedToBack)
    }

    /**
     * Builds an in-memory zip from name and text pairs.
     */
    private fun zip(vararg entries: Pair<String, String>): ByteArray = ByteArrayOutputStream().also { out ->
        ZipOutputStream(out).use { z -> entries.forEach { (n, t) -> z.putNextEntry(ZipEntry(n)); z.write(t.toByteArray()); z.closeEntry() } }
    }.toByteArray()

    @Test
    fun anUpdateFromTheStartServesTheNewBundleOnlyWhenItsSha256Matches() {
        val bundle = zip("index.html" to "<p>v16</p>", "js/app.js" to "1")
        // The route lambda reads this var on each request, so assigning it later changes the
        // digest that version.json reports.
        var sha256 = "0".repeat(64)
        server.add { req, _ ->
            when (req.path) {
                "/h5/version.json" -> MockResponse().setBody(JSONObject().put("version", 16).put("minVersionCode", 15)
                    .put("url", server.server.url("/h5/16.zip").toString()).put("sha256", sha256).toString())
                "/h5/16.zip" -> MockResponse().setBody(Buffer().write(bundle))
                else -> null
            }
        }
        val url = "https://appassets.androidplatform.net/h5/index.html"
        // Submitting an empty task and waiting on it lets the update job queued before it finish,
        // which the assertions rely on.
        val mismatched = PageDriver(server).activity.apply { h5Updater.executor!!.submit {}.get() }
        assertTrue(server.state.log.contains("GET /h5/16.zip"))
        // The zip was downloaded, but its digest did not match, so the asset page is still served.
        assertTrue(mismatched.load(url)!!.contains("window.__msResolve"))

        // Lowercase hex SHA-256 of the exact bundle bytes.
        sha256 = MessageDigest.getInstance("SHA-256").digest(bundle).joinToString("") { "%02x".format(it) }
        // A new activity runs the update again; this time the digest matches and version 16's
        // index is served.
        val updated = PageDriver(server).activity.apply { h5Updater.executor!!.submit {}.get() }
        assertEquals("<p>v16</p>", updated.load(url))

        val dir = RuntimeEnvironment.getApplication().cacheDir
        val evil = File(dir, "evil.zip").apply { writeBytes(zip("../escaped.html" to "x")) }
        // An entry named ../escaped.html would land outside h5_bad. unzipTo returns false and
        // writes no file outside the target directory.
        assertFalse(H5UpdateState.unzipTo(evil, File(dir, "h5_bad")))
        assertFalse(File(dir, "escaped.html").exists())
    }

    @Test
    fun chatMediaIsServedFromDiskTheSecondTimeAndTrimmedOldestFirst() {
        val context = RuntimeEnvironment.getApplication()
        // A separate MockWebServer is used so requestCount counts only the cache's own fetches.
        MockWebServer().use { server ->
            server.enqueue(MockResponse().setHeader("Content-Type", "image/png").setBody("PNGDATA"))
            // The route's fileBaseUrl is this server's /files. A URL on another host gets null
            // from serve.
            ServerEndpoints.applyPolicy(ServerEndpoints.timestamp + 1, JSONArray().put(JSONObject()
                .put("name", "t").put("apiBaseUrl", server.url("/api").toString()).put("wsUrl", "ws://unused")
                .put("fileBaseUrl", server.url("/files").toString()).put("priority", 1)))
            val cache = MediaCache(context)
            val url = server.url("/files/a/b.png").toString()
            assertEquals("PNGDATA", cache.serve(url, null)!!.data.use { it.readBytes().decodeToString() })
            // Range 3-5 of PNGDATA is D, A, T (indices 3, 4, 5). The 206 reply comes from disk,
            // since requestCount stays at 1.
            val second = cache.serve(url, "bytes=3-5")!!
            assertEquals(206, second.statusCode)
            assertEquals("DAT", second.data.readBytes().decodeToString())
            assertEquals(1, server.requestCount)
            assertEquals(null, cache.serve("https://elsewhere.example/x.png", null))

            // Files of 400 MiB and 300 MiB (n shl 20 bytes) are created by setting their length.
            // The 400 MiB file gets an old modification time.
            val old = File(cache.cacheDir, "old").also { RandomAccessFile(it, "rw").use { f -> f.setLength(400L shl 20) } }
            old.setLastModified(1_000_000L)
            val recent = File(cache.cacheDir, "recent").also { RandomAccessFile(it, "rw").use { f -> f.setLength(300L shl 20) } }
            // After trimming, the older file is gone and the newer one remains.
            TaskRunnable(0, cache).run()
            assertFalse(old.exists())
            assertTrue(recent.exists())
        }
    }
}
