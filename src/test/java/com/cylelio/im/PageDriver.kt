package com.cylelio.im

import android.os.Looper
import android.webkit.JavascriptInterface
import android.webkit.ValueCallback
import android.webkit.WebView
import app.media.H5UpdateState
import java.util.concurrent.CopyOnWriteArrayList
import org.json.JSONArray
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadows.ShadowWebView
import stub.StubServer

/** Keeps every script the app evaluates in a WebView (the stock shadow keeps only the last). */
@Implements(WebView::class)
class RecordingWebView : ShadowWebView() {
    @Implementation
    override fun evaluateJavascript(script: String, callback: ValueCallback<String>?) {
        // The script is recorded before evaluation, so the list keeps the order in which the app
        // evaluated them.
        scripts += script
        super.evaluateJavascript(script, callback)
    }

    companion object {
        /**
         * Static and shared across threads. CopyOnWriteArrayList allows indexed reads while
         * another thread appends. PageDriver's init clears it.
         */
        val scripts = CopyOnWriteArrayList<String>()
    }
}

/**
 * Plays the page's part for tests and RunApp: starts the real MainActivity, calls the registered
 * NativeBridge as the WebView would, and reads back what the app hands to __msResolve / __msEvent.
 * The app's H5 update check asks [server] (404 unless a test serves an update), never the fixed host.
 * Needs @Config(shadows = [RecordingWebView::class]).
 */
class PageDriver(server: StubServer) {
    val activity: MainActivity
    val bridge: Any
    /**
     * Index of the next script awaitScripts has not yet looked at, so each script is handed out
     * once.
     */
    private var seen = 0

    init {
        RecordingWebView.scripts.clear()
        // Set before the activity is built, so its update check already goes to the stub.
        H5UpdateState.VERSION_URL = server.server.url("/h5/version.json").toString()
        activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        bridge = shadowOf(activity.webView).getJavascriptInterface("NativeBridge")
    }

    /** Calls the bridge method [name] with [args] converted to its parameter types. */
    fun call(name: String, args: JSONArray) {
        // The first public method with this name, arity and annotation wins. Throws
        // NoSuchElementException if none matches.
        val method = bridge.javaClass.methods.first {
            it.name == name && it.parameterCount == args.length() && it.isAnnotationPresent(JavascriptInterface::class.java)
        }
        val values = method.parameterTypes.mapIndexed { i, type ->
            if (args.isNull(i)) null else when (type) {
                Int::class.javaPrimitiveType -> args.getInt(i)
                Long::class.javaPrimitiveType -> args.getLong(i)
                Boolean::class.javaPrimitiveType -> args.getBoolean(i)
                Double::class.javaPrimitiveType -> args.getDouble(i)
                else -> args.get(i).toString()
            }
        }
        method.invoke(bridge, *values.toTypedArray())
    }

    /**
     * For example, call("startRecord", "r1") sends ["r1"].
     */
    fun call(name: String, vararg args: Any?) = call(name, JSONArray(args.toList()))

    /** Runs the main looper until [done] holds for a new script, and returns the scripts seen meanwhile. */
    fun awaitScripts(timeoutMs: Long = 15_000, done: (String) -> Boolean): List<String> {
        val end = System.currentTimeMillis() + timeoutMs
        val out = ArrayList<String>()
        // The main looper is idled on every pass, because results may be posted from background
        // threads. A timeout returns what was seen without failing.
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            while (seen < RecordingWebView.scripts.size) {
                val script = RecordingWebView.scripts[seen++]
                out += script
                if (done(script)) return out
            }
            Thread.sleep(10)
        }
        return out
    }

    /** The JSON that the app resolves the call [callbackId] with. */
    fun result(callbackId: String): String {
        // For example: window.__msResolve && window.__msResolve("r1", . Stripping the prefix and
        // the trailing ")" leaves the JSON.
        val prefix = "window.__msResolve && window.__msResolve(" + org.json.JSONObject.quote(callbackId) + ", "
        // Fails when no matching script arrives before the timeout.
        val script = awaitScripts { it.startsWith(prefix) }.lastOrNull { it.startsWith(prefix) }
            ?: throw AssertionError("no result for $callbackId")
        return script.removePrefix(prefix).removeSuffix(")")
    }
}
