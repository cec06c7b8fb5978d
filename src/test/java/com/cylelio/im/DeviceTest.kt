/*
 * Drives MainActivity through PageDriver's bridge calls against a StubServer with ChatRoutes, and
 * plays the user and the system around it: it answers permission prompts, returns picker and
 * camera results, feeds the microphone through ShadowAudioRecord and stands in for the MediaStore.
 * Each test starts a bridge call with a callback id, runs the main looper or answers the pending
 * request, then reads the JSON the app resolves that id with through page.result. setUp points
 * ServerEndpoints at the stub before it builds PageDriver, which is where the activity starts.
 */
package com.cylelio.im

import android.Manifest
import android.app.Activity
import android.content.ContentProvider
import android.content.ContentUris
import android.content.ContentValues
import android.content.Intent
import android.database.Cursor
import android.media.AudioRecord
import android.net.Uri
import android.os.Looper
import android.provider.MediaStore
import android.util.Base64
import android.webkit.PermissionRequest
import app.audio.WavRecorder
import app.media.ServerEndpoints
import java.io.ByteArrayOutputStream
import java.io.File
import java.nio.ByteBuffer
import java.nio.ByteOrder
import kotlinx.coroutines.runBlocking
import org.json.JSONArray
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadows.ShadowAudioRecord
import stub.ChatRoutes
import stub.StubServer

@RunWith(RobolectricTestRunner::class)
@Config(shadows = [RecordingWebView::class])
class DeviceTest {
    private lateinit var server: StubServer
    private lateinit var page: PageDriver
    private val activity get() = page.activity
    /**
     * The shadow of the application, used to grant or deny permissions the way the system would
     * record them.
     */
    private val app get() = shadowOf(RuntimeEnvironment.getApplication())

    @Before
    fun setUp() {
        server = StubServer().apply { add(ChatRoutes(state)) }.start()
        // A timestamp one above the current one makes this route list count as a newer policy, so
        // the endpoints switch to the stub server.
        ServerEndpoints.applyPolicy(ServerEndpoints.timestamp + 1, JSONArray().put(server.route()))
        page = PageDriver(server)
    }

    @After
    fun tearDown() {
        // The audio source is static on ShadowAudioRecord; clearing it keeps the voice test's fake
        // microphone out of later tests.
        ShadowAudioRecord.clearSource()
        server.close()
    }

    /**
     * Runs the main looper's queued tasks, so a bridge call that posts its work gets as far as
     * asking for a permission or starting an activity.
     */
    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /** Answers the permission prompt the app is showing, as the user would. */
    private fun answerPrompt(grant: Boolean) {
        // Throws a NullPointerException if the app has not requested any permission yet, so
        // callers run idle() first.
        val prompt = shadowOf(activity).lastRequestedPermission!!
        val perms = prompt.requestedPermissions
        // Updating the shadow application first makes later permission checks agree with the
        // answer given.
        if (grant) app.grantPermissions(*perms) else app.denyPermissions(*perms)
        val answer = Intent("android.content.pm.action.REQUEST_PERMISSIONS")
            .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES", perms)
            .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", IntArray(perms.size) { if (grant) 0 else -1 })
        // Delivers the answer through the activity's permission-result path with the prompt's own
        // request code, as the system does when the dialog closes.
        shadowOf(activity).internalCallDispatchActivityResult("@android:requestPermissions:", prompt.requestCode, Activity.RESULT_OK, answer)
    }

    /** Signs a new user in on the activity's own services and returns a group chat of theirs. */
    private fun signInWithGroup(): String = runBlocking {
        // Registers and logs in on the activity's auth service so later chat calls carry this
        // user's session.
        activity.auth.register("dev", "dev", "secret", "")
        activity.auth.login("dev", "secret")
        // createGroup returns a JSON body; its id, as a string, is the target the bridge calls
        // take.
        JSONObject(activity.chat.createGroup("device")).getLong("id").toString()
    }

    @Test
    fun deniedMicrophoneAnswersPermThenBlockedWithoutPrompt() {
        // A denied prompt resolves the pending call with reason "perm"; a later microphone check
        // reports BLOCKED without asking again.
        page.call("startRecord", "r1")
        idle()
        answerPrompt(false)
        val denied = JSONObject(page.result("r1"))
        assertFalse(denied.getBoolean("ok"))
        assertEquals("perm", denied.getString("reason"))

        val prompt = shadowOf(activity).lastRequestedPermission
        page.call("permissionRequest", "MICROPHONE", "r2")
        assertEquals("BLOCKED", JSONObject(page.result("r2")).getString("status"))
        // The same prompt object before and after the check shows that permissionRequest raised no
        // new prompt.
        assertSame(prompt, shadowOf(activity).lastRequestedPermission)
        assertNull(activity.audioRecorder)
    }

    @Test
    fun pickedPhotoReportsCountAndFirstUriAndCancelAnEmptyList() {
        // A picker result with one data Uri is reported as count 1 with that Uri as "first"; a
        // canceled picker with no data Intent resolves with count 0.
        page.call("pickPhoto", "p1")
        idle()
        val picked = Uri.parse("content://media/external/images/media/5")
        // nextStartedActivityForResult takes the picker launch, and its intent ties the result to
        // that request.
        shadowOf(activity).receiveResult(shadowOf(activity).nextStartedActivityForResult.intent, Activity.RESULT_OK, Intent().setData(picked))
        val reply = JSONObject(page.result("p1"))
        assertEquals(1, reply.getInt("count"))
        assertEquals(picked.toString(), reply.getString("first"))

        page.call("pickPhoto", "p2")
        idle()
        shadowOf(activity).receiveResult(shadowOf(activity).nextStartedActivityForResult.intent, Activity.RESULT_CANCELED, null)
        assertEquals(0, JSONObject(page.result("p2")).getInt("count"))
    }

    @Test
    fun capturedPhotoIsSentAsImageAndEmptyCaptureIsCanceled() {
        val group = signInWithGroup()
        // Granting the camera beforehand means no prompt comes between the call and the capture.
        app.grantPermissions(Manifest.permission.CAMERA)
        page.call("cameraCapturePhoto", "c1", 2, group)
        idle()
        // The app creates its capture file in cacheDir before launching the camera, and exactly
        // one must exist; writing 2048 bytes into it plays the camera saving a photo.
        val shot = activity.cacheDir.listFiles()!!.single { it.name.startsWith("cap_") && it.name.endsWith(".jpg") }
        shot.writeBytes(ByteArray(2048) { it.toByte() })
        // RESULT_OK with an empty Intent, as a camera returns after writing to the output it was
        // given.
        shadowOf(activity).receiveResult(shadowOf(activity).nextStartedActivityForResult.intent, Activity.RESULT_OK, Intent())
        val message = JSONObject(page.result("c1")).getJSONObject("message")
        assertEquals(1, message.getInt("type"))
        // The upload reached the stub at the written size, and afterwards the capture file is
        // gone.
        assertTrue(server.state.media.values.any { it.bytes.size == 2048 })
        assertFalse(shot.exists())

        // This time nothing is written into the capture file, so even RESULT_OK resolves as
        // canceled.
        page.call("cameraCapturePhoto", "c2", 2, group)
        idle()
        shadowOf(activity).receiveResult(shadowOf(activity).nextStartedActivityForResult.intent, Activity.RESULT_OK, Intent())
        assertTrue(JSONObject(page.result("c2")).getBoolean("canceled"))
    }

    @Test
    fun voiceRecordingIsAValidWavSentWithItsDuration() {
        val group = signInWithGroup()
        app.grantPermissions(Manifest.permission.RECORD_AUDIO)
        // Each read blocks 5 ms and returns at most 320 bytes, a steady stream of data without a
        // real microphone.
        ShadowAudioRecord.setSource(object : ShadowAudioRecord.AudioRecordSource {
            override fun readInByteArray(audioData: ByteArray, offsetInBytes: Int, sizeInBytes: Int, isBlocking: Boolean): Int {
                Thread.sleep(5)
                return minOf(sizeInBytes, 320)
            }
        })
        page.call("startRecord", "v1")
        assertTrue(JSONObject(page.result("v1")).getBoolean("ok"))
        // About 300 ms of recording, which the message content reports as duration 1.
        Thread.sleep(300)
        page.call("sendVoiceMessage", "v2", 2, group)
        val message = JSONObject(page.result("v2")).getJSONObject("message")
        assertEquals(3, message.getInt("type"))
        assertEquals(1, JSONObject(message.getString("content")).getInt("duration"))

        // single() also proves the voice note was the only upload.
        val wav = server.state.media.values.single().bytes
        // The header is read little-endian: the RIFF size at offset 4 counts everything after the
        // first 8 bytes, the data size at offset 40 counts everything after the 44-byte header,
        // and a length above 44 means samples were written.
        val header = ByteBuffer.wrap(wav).order(ByteOrder.LITTLE_ENDIAN)
        assertEquals("RIFF", String(wav, 0, 4))
        assertEquals(wav.size - 8, header.getInt(4))
        assertEquals("data", String(wav, 36, 4))
        assertEquals(wav.size - 44, header.getInt(40))
        assertTrue(wav.size > 44)
    }

    /** A microphone another app holds: the recorder gets no buffer. */
    @Implements(AudioRecord::class)
    class BusyMicrophone {
        companion object {
            /**
             * Returning AudioRecord.ERROR for the minimum buffer size makes any recorder setup in
             * this test fail before recording starts.
             */
            @JvmStatic @Implementation fun getMinBufferSize(sampleRateInHz: Int, channelConfig: Int, audioFormat: Int) = AudioRecord.ERROR
        }
    }

    @Test
    @Config(shadows = [BusyMicrophone::class])
    fun aFailedStartKeepsTheHeldRecordingAndLeavesNoNewFile() {
        // A recorder and a file the activity already holds must survive a start that fails, and
        // the failed start must not add another .wav to cacheDir.
        app.grantPermissions(Manifest.permission.RECORD_AUDIO)
        val held = File(activity.cacheDir, "held.wav").apply { writeBytes(ByteArray(44)) }
        val recorder = WavRecorder()
        activity.audioRecorder = recorder
        activity.recordingFile = held
        page.call("startRecord", "v1")
        assertFalse(JSONObject(page.result("v1")).getBoolean("ok"))
        assertSame(recorder, activity.audioRecorder)
        assertEquals(listOf(held), activity.cacheDir.listFiles()!!.filter { it.name.endsWith(".wav") })
    }

    /** The album (MediaStore) as far as the test needs it: keeps what was inserted. */
    class Album : ContentProvider() {
        val inserted = ArrayList<ContentValues>()
        override fun onCreate() = true
        /**
         * Every insert returns the table Uri with id 42 and keeps the values, so the test knows
         * where the app will write.
         */
        override fun insert(uri: Uri, values: ContentValues?): Uri = ContentUris.withAppendedId(uri, 42).also { inserted += values!! }
        override fun query(uri: Uri, p: Array<String>?, s: String?, a: Array<String>?, o: String?): Cursor? = null
        override fun getType(uri: Uri): String? = null
        override fun delete(uri: Uri, s: String?, a: Array<String>?) = 0
        override fun update(uri: Uri, v: ContentValues?, s: String?, a: Array<String>?) = 0
    }

    @Test
    fun savedImageLandsInTheAlbum() {
        // Registering under MediaStore.AUTHORITY sends the app's MediaStore inserts to this Album.
        val album = Robolectric.setupContentProvider(Album::class.java, MediaStore.AUTHORITY)
        val written = ByteArrayOutputStream()
        // Bytes the app writes to the Uri that insert returns (id 42) are collected in written.
        shadowOf(activity.contentResolver).registerOutputStream(ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, 42), written)
        val png = byteArrayOf(0x89.toByte(), 'P'.code.toByte(), 'N'.code.toByte(), 'G'.code.toByte(), 1, 2, 3)
        // The image goes in as a base64 data URL; its MIME type must reach the album row and its
        // decoded bytes the output stream.
        page.call("forwardBridgeCall", "s1", "data:image/png;base64," + Base64.encodeToString(png, Base64.NO_WRAP))
        val saved = page.result("s1")
        // The reply doubles as the assertion message, so a failure shows what the app answered.
        assertTrue(saved, JSONObject(saved).getBoolean("ok"))
        assertEquals("image/png", album.inserted.single().getAsString(MediaStore.MediaColumns.MIME_TYPE))
        assertArrayEquals(png, written.toByteArray())
    }

    @Test
    fun webViewCameraRequestIsGrantedOnlyAfterBothGrants() {
        // Stays null until grant is called; deny throws, so any denial fails the test.
        var granted: List<String>? = null
        val request = object : PermissionRequest() {
            override fun getOrigin(): Uri = Uri.parse("https://appassets.androidplatform.net/")
            override fun getResources() = arrayOf(PermissionRequest.RESOURCE_VIDEO_CAPTURE, PermissionRequest.RESOURCE_AUDIO_CAPTURE)
            override fun grant(resources: Array<String>) { granted = resources.toList() }
            override fun deny() = throw AssertionError("denied")
        }
        // The request asks for both camera and microphone, handed to the app's chrome client as
        // the WebView would.
        shadowOf(activity.webView).webChromeClient!!.onPermissionRequest(request)
        idle()
        answerPrompt(true)
        // After one answered prompt the page request is still pending; only the second grant
        // releases it, with both resources in the order asked.
        assertNull(granted)
        answerPrompt(true)
        assertEquals(listOf(PermissionRequest.RESOURCE_VIDEO_CAPTURE, PermissionRequest.RESOURCE_AUDIO_CAPTURE), granted)
    }
}
