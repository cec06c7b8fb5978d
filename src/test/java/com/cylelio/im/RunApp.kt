package com.cylelio.im

import app.media.ServerEndpoints
import com.cylelio.im.service.ImConnectionService
import java.io.File
import org.json.JSONArray
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ServiceController
import org.robolectric.annotation.Config
import stub.ChatRoutes
import stub.ImSocket
import stub.StubServer

/**
 * The start: runs the app against the server stand-in and plays the page's part, calling the bridge
 * methods of the calls file (-Dcalls=FILE; a line is a method name and a JSON array of arguments)
 * and printing each __msResolve / __msEvent that comes back. It does the host's part for the IM
 * service: when the app asks for it, it is created and started, and destroyed at the end.
 * Not part of the default test run.
 */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [RecordingWebView::class])
class RunApp {
    @Test
    fun run() {
        StubServer().start().use { server ->
            server.add(ChatRoutes(server.state)).add(ImSocket(server.state))
            // The current time serves as the policy timestamp.
            ServerEndpoints.applyPolicy(System.currentTimeMillis(), JSONArray().put(server.route()))
            val page = PageDriver(server)
            var service: ServiceController<ImConnectionService>? = null
            // Defaults to calls.example in the working directory; blank lines and lines starting
            // with # are skipped.
            File(System.getProperty("calls", "calls.example")).readLines().map { it.trim() }
                .filter { it.isNotEmpty() && !it.startsWith("#") }.forEach { line ->
                    println("> $line")
                    // The text before the first space is the method name and the rest is the JSON
                    // argument array. With no space, the arguments are [].
                    page.call(line.substringBefore(' '), JSONArray(line.substringAfter(' ', "[]")))
                    // Waits up to 5 s for a resolve and prints every event seen in the meantime,
                    // for example __msResolve("r1", {...}).
                    page.awaitScripts(5_000) { it.startsWith("window.__msResolve") }
                        .forEach { println("< " + it.substringAfter("&& window.")) }
                    shadowOf(RuntimeEnvironment.getApplication()).nextStartedService?.let {
                        // The service is created only once; later start requests deliver another
                        // startCommand to the same instance.
                        service = (service ?: Robolectric.buildService(ImConnectionService::class.java, it).create()).startCommand(0, 1)
                    }
                }
            // With a condition that never holds, this drains for the full second to print any late
            // events.
            page.awaitScripts(1_000) { false }.forEach { println("< " + it.substringAfter("&& window.")) }
            service?.destroy()
        }
    }
}
