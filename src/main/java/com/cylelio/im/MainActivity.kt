/*
 * Hosts the H5 chat page in a WebView and bridges it to native code. onCreate builds one
 * SessionStore and one ApiClient, which the auth, chat and five MediaApi helpers share. It also
 * registers the picker and camera launchers and routes each WebView request first to MediaCache,
 * then to the asset loader. The page calls NativeBridge methods, which run on a WebView background
 * thread. UI work is posted with runOnUiThread, network work is launched on lifecycleScope, and
 * each answer goes back through postResultToWeb under the page's callbackId. Pending picker
 * replies and the running voice recording are kept in fields between the call that starts them and
 * the one that finishes them.
 */
package com.cylelio.im

import android.annotation.SuppressLint
import android.content.ActivityNotFoundException
import android.content.ContentValues
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Environment
import android.provider.MediaStore
import android.provider.Settings
import android.util.Base64
import android.webkit.JavascriptInterface
import android.webkit.MimeTypeMap
import android.webkit.WebResourceRequest
import android.webkit.WebResourceResponse
import android.webkit.WebView
import android.webkit.WebViewClient
import androidx.activity.ComponentActivity
import androidx.activity.OnBackPressedCallback
import androidx.activity.addCallback
import androidx.activity.result.ActivityResultCallback
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContract
import androidx.activity.result.contract.ActivityResultContracts
import androidx.core.view.ViewCompat
import androidx.lifecycle.lifecycleScope
import androidx.webkit.WebViewAssetLoader
import app.audio.WavRecorder
import app.chat.ChatService
import app.chat.DependencyProvider
import app.chat.GroupMembersLoader
import app.im.tasks.ServiceStateHandler
import app.media.ApiClient
import app.media.AuthService
import app.media.H5UpdateState
import app.media.MediaApi
import app.media.MediaCache
import app.media.ResourceHandler
import app.media.SessionStore
import app.permission.PermissionRequest
import app.permission.PermissionRequester
import app.permission.PermissionStatus
import app.webasset.ResourceFallback
import com.cylelio.im.service.ImConnectionService
import java.io.File
import java.util.UUID
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.json.JSONArray
import org.json.JSONObject

/**
 * The WebView shell: builds the services the bridge reads, loads the H5 page through the asset
 * loader and hands page calls to the helpers through [NativeBridge].
 */
class MainActivity : ComponentActivity() {
    /**
     * Each lateinit field here is assigned in onCreate; reading one before that throws
     * UninitializedPropertyAccessException.
     */
    lateinit var session: SessionStore
    lateinit var auth: AuthService
    lateinit var chat: ChatService
    /**
     * finance, realname, rtc, news and redPacket are five separate MediaApi objects over the same
     * ApiClient.
     */
    lateinit var finance: MediaApi
    lateinit var realname: MediaApi
    lateinit var rtc: MediaApi
    lateinit var news: MediaApi
    lateinit var redPacket: MediaApi
    /**
     * Used by the bridge for microphone, camera and notification permissions; each request hands
     * its result to a callback.
     */
    lateinit var permissions: PermissionRequester
    lateinit var h5Updater: H5UpdateState
    /**
     * Consulted by the WebViewClient before the asset loader for every request.
     */
    lateinit var mediaCache: MediaCache
    lateinit var webView: WebView
    /**
     * Published as ImConnectionService.pageEvents in onCreate and withdrawn in onDestroy.
     */
    lateinit var events: EventDispatcher
    /**
     * These launchers are registered in onCreate, before the activity starts, as the Activity
     * Result API requires.
     */
    lateinit var photoPicker: ActivityResultLauncher<String>
    lateinit var videoPicker: ActivityResultLauncher<String>
    lateinit var captureVideoLauncher: ActivityResultLauncher<Uri>
    lateinit var captureImageLauncher: ActivityResultLauncher<Uri>

    /**
     * lifecycleScope is cancelled when the activity is destroyed, so bridge work still running
     * then is cancelled with it.
     */
    @JvmField val coroutineScope: CoroutineScope = lifecycleScope
    /**
     * Set by pickPhotoOnUi and pickVideoOnUi just before the picker opens; a second pick before
     * the first returns replaces the earlier reply.
     */
    @JvmField var pendingPhotoRequest: PickedUrisReply? = null
    @JvmField var pendingVideoRequest: PickedUriReply? = null
    @JvmField var photoCaptureCallback: CaptureResultCallback? = null
    @JvmField var videoCaptureCallback: RecordResultHandler? = null
    /**
     * The running voice recording. sendVoiceMessage needs both recorder and file, clears them, and
     * measures the length from recordStartMillis.
     */
    @JvmField var audioRecorder: WavRecorder? = null
    @JvmField var recordingFile: File? = null
    @JvmField var recordStartMillis: Long = 0L
    // Safe-area sizes in dp, set by the insets listener: top bar, bottom bar, bottom with the IME.
    @JvmField var safeTop: Int = 0
    @JvmField var safeBottom: Int = 0
    @JvmField var safeIme: Int = 0

    @SuppressLint("SetJavaScriptEnabled")
    override fun onCreate(savedInstanceState: Bundle?) {
        // The session store is the process-wide one from SessionStore.get, so this activity and
        // the IM service read the same login.
        super.onCreate(savedInstanceState)
        session = SessionStore.get(this)
        // One ApiClient is passed to every helper below, so they all work on the same session.
        val api = ApiClient(session)
        auth = AuthService(api, session)
        chat = ChatService(this, api)
        finance = MediaApi(api)
        realname = MediaApi(api)
        rtc = MediaApi(api)
        news = MediaApi(api)
        redPacket = MediaApi(api)
        permissions = PermissionRequester(this)
        // Each launcher sends its result to a CallbackDispatcher whose first argument selects the
        // case: 0, 2, 3 and 4 here, and 5 for the insets listener below.
        photoPicker = registerForActivityResult(ActivityResultContracts.GetContent(), CallbackDispatcher(0, this) as ActivityResultCallback<Uri?>)
        videoPicker = registerForActivityResult(ActivityResultContracts.GetContent(), CallbackDispatcher(2, this) as ActivityResultCallback<Uri?>)
        captureImageLauncher = registerForActivityResult(ActivityResultContracts.TakePicture(), CallbackDispatcher(3, this) as ActivityResultCallback<Boolean>)
        captureVideoLauncher = registerForActivityResult(ActivityResultContracts.CaptureVideo(), CallbackDispatcher(4, this) as ActivityResultCallback<Boolean>)
        h5Updater = H5UpdateState(this)
        mediaCache = MediaCache(this)
        // Published before the WebView exists; onDestroy clears it only if it still holds this
        // dispatcher.
        events = EventDispatcher(this, 0)
        ImConnectionService.pageEvents = events
        webView = WebView(this)
        // Every path on the asset loader's domain goes to ResourceHandler, built with
        // ResourceFallback and DependencyProvider(2, this).
        val loader = WebViewAssetLoader.Builder()
            .addPathHandler("/", ResourceHandler(ResourceFallback(this), DependencyProvider(2, this)))
            .build()
        // JavaScript is needed for the page and NativeBridge, DOM storage gives the page
        // localStorage, and media may start playing without a user tap.
        webView.settings.javaScriptEnabled = true
        webView.settings.domStorageEnabled = true
        webView.settings.mediaPlaybackRequiresUserGesture = false
        webView.webViewClient = object : WebViewClient() {
            // Runs on a WebView background thread, so MediaCache may open a network connection
            // here. MediaCache answers only URLs under the file base and returns null for others.
            // The asset loader then answers its own domain, and a null from both lets the WebView
            // fetch the request itself. The Range header is passed so cached media can answer
            // partial reads.
            override fun shouldInterceptRequest(view: WebView, request: WebResourceRequest): WebResourceResponse? =
                mediaCache.serve(request.url.toString(), request.requestHeaders["Range"]) ?: loader.shouldInterceptRequest(request.url)
        }
        webView.webChromeClient = MediaChromeClient(this)
        // Only methods marked @JavascriptInterface can be called from the page.
        webView.addJavascriptInterface(NativeBridge(this), "NativeBridge")
        setContentView(webView)
        ViewCompat.setOnApplyWindowInsetsListener(webView, CallbackDispatcher(5, this))
        @Suppress("UNCHECKED_CAST")
        onBackPressedDispatcher.addCallback(this, true, ServiceStateHandler(3, this) as (OnBackPressedCallback) -> Unit)
        // Loaded from the asset loader's default domain, so the page and its relative requests
        // pass through shouldInterceptRequest above.
        webView.loadUrl("https://${WebViewAssetLoader.DEFAULT_DOMAIN}/h5/index.html")
        // onCreate already runs on the UI thread, so runOnUiThread runs UiTask(this, 1) at once
        // rather than after onCreate returns.
        runOnUiThread(UiTask(this, 1))
    }

    override fun onDestroy() {
        // Cleared only when it still holds this activity's dispatcher, so a newer activity that
        // has already published its own keeps it.
        if (ImConnectionService.pageEvents === events) ImConnectionService.pageEvents = null
        super.onDestroy()
    }

    /**
     * Instance forms of the companion functions below.
     */
    fun postResultToWeb(callbackId: String, json: String) = postResultToWeb(callbackId, this, json)

    fun randomUuid(): String = randomUuid(this)

    /** Copies the content at [uri] into a new file of the cache dir, named with [ext]. */
    fun copyUriToTempFile(uri: Uri, ext: String): File {
        // The copy goes into cacheDir with an up_ prefix and the given extension, and this method
        // does not delete it. A provider that returns no stream makes !! throw.
        val file = File.createTempFile("up_", ".$ext", cacheDir)
        contentResolver.openInputStream(uri)!!.use { input -> file.outputStream().use { input.copyTo(it) } }
        return file
    }

    /**
     * Same as registerForActivityResult with the arguments swapped, and likewise it must be called
     * before the activity starts.
     */
    fun <I, O> registerForResult(callback: ActivityResultCallback<O>, contract: ActivityResultContract<I, O>): ActivityResultLauncher<I> =
        registerForActivityResult(contract, callback)

    /** Asks once for what the IM service needs in the background; the answer is not awaited. */
    fun requestBackgroundPermissions() {
        // NOTIFICATIONS needs no runtime permission before Android 13; there its permission list
        // is empty.
        permissions.request(PermissionRequest.NOTIFICATIONS, NoopCallback.INSTANCE)
    }

    companion object {
        /** Answers the page's call [callbackId] with [json] through window.__msResolve. */
        @JvmStatic
        fun postResultToWeb(callbackId: String, activity: MainActivity, json: String) {
            // A WebView may only be driven from the UI thread, so the reply is posted there; any
            // thread may call this.
            activity.runOnUiThread(JsDispatchTask(activity, callbackId, json, 0))
        }

        @JvmStatic
        fun randomUuid(activity: MainActivity): String = UUID.randomUUID().toString()

        @JvmStatic
        fun copyUriToTempFile(activity: MainActivity, uri: Uri, ext: String): File = activity.copyUriToTempFile(uri, ext)

        /** Asks for the [index]th WebView resource's permission; after the last one, grants all. */
        @JvmStatic
        fun requestNextPermission(index: Int, request: android.webkit.PermissionRequest, activity: MainActivity, resources: List<*>, granted: List<*>) {
            // Walks resources one at a time, starting from index 0, and PermissionGrantCallback
            // receives the index and the granted list. Once index reaches resources.size, the
            // WebView request is granted with the granted list, so an empty resources list grants
            // at once.
            if (index < resources.size) {
                activity.permissions.request(resources[index] as PermissionRequest, PermissionGrantCallback(index, request, activity, resources, granted))
            } else {
                // Elements of granted must be the WebView resource strings; anything else throws
                // ClassCastException.
                request.grant(granted.map { it as String }.toTypedArray())
            }
        }

        @JvmStatic
        fun permissionStatusJson(activity: MainActivity, status: PermissionStatus): String =
            """{"ok":true,"status":"${status.name}","granted":${status.isGranted}}"""
    }

    /** The object the page calls as window.NativeBridge. */
    class NativeBridge(private val activity: MainActivity) {
        /**
         * Read through the activity on each call, so they see the values onCreate set.
         */
        val finance: MediaApi get() = activity.finance
        val news: MediaApi get() = activity.news

        fun randomUuid(): String = activity.randomUuid()

        /** Wraps API data as {"ok":true,"data":...}. */
        fun okData(data: Any?): String = """{"ok":true,"data":${JSONArray().put(data).toString().removePrefix("[").removeSuffix("]").ifEmpty { "null" }}}"""

        /** Reads ids given as a JSON array or as a comma-separated list. */
        fun parseIds(ids: String): List<String> =
            if (ids.trim().startsWith("[")) JSONArray(ids).let { a -> List(a.length()) { a.get(it).toString() } }
            else ids.split(',').map { it.trim() }.filter { it.isNotEmpty() }

        /**
         * Falls back to image/png when the data URL names no type.
         */
        fun saveImageToGallery(dataUrl: String): String =
            saveToGallery(dataUrl, MediaStore.Images.Media.EXTERNAL_CONTENT_URI, Environment.DIRECTORY_PICTURES, "image/png")

        /**
         * Falls back to video/mp4 when the data URL names no type.
         */
        fun saveVideoToGallery(dataUrl: String): String =
            saveToGallery(dataUrl, MediaStore.Video.Media.EXTERNAL_CONTENT_URI, Environment.DIRECTORY_MOVIES, "video/mp4")

        /** Writes a data URL (data:<mime>;base64,<data>) as a new item of the MediaStore [collection]. */
        private fun saveToGallery(dataUrl: String, collection: Uri, dir: String, defaultMime: String): String = try {
            // Without a data: prefix the type is empty and defaultMime is used;
            // data:image/jpeg;base64,... gives image/jpeg.
            val mime = dataUrl.substringAfter("data:", "").substringBefore(';').ifEmpty { defaultMime }
            // The text after the first comma is decoded, or the whole string when there is no
            // comma. Invalid base64 throws and is answered as ok:false.
            val bytes = Base64.decode(dataUrl.substringAfter(','), Base64.DEFAULT)
            // MimeTypeMap gives the extension, for example jpg for image/jpeg; an unknown type
            // falls back to the part after the slash.
            val ext = MimeTypeMap.getSingleton().getExtensionFromMimeType(mime) ?: mime.substringAfter('/')
            val values = ContentValues().apply {
                put(MediaStore.MediaColumns.DISPLAY_NAME, "ms_${System.currentTimeMillis()}.$ext")
                put(MediaStore.MediaColumns.MIME_TYPE, mime)
                // RELATIVE_PATH exists from Android 10 (API 29); earlier versions store the item
                // without it.
                if (Build.VERSION.SDK_INT >= 29) put(MediaStore.MediaColumns.RELATIVE_PATH, dir)
            }
            // A null from insert becomes an exception, so the page gets ok:false.
            val uri = activity.contentResolver.insert(collection, values) ?: throw IllegalStateException("无法写入相册")
            // Any failure here, a null stream included, is caught below; an exception without a
            // message is answered with the default failure text.
            activity.contentResolver.openOutputStream(uri)!!.use { it.write(bytes) }
            """{"ok":true,"uri":${JSONObject.quote(uri.toString())}}"""
        } catch (e: Exception) {
            """{"ok":false,"message":${JSONObject.quote(e.message ?: "保存失败")}}"""
        }

        /** Runs a helper that returns the reply's JSON text and posts it, or ok:false. */
        private fun reply(callbackId: String, block: suspend () -> Any?) {
            // The block's result is turned to text with toString, so helpers may return either a
            // String or a JSONObject; runWithReplyCoroutine is given the failure text to use.
            activity.lifecycleScope.launch { runWithReplyCoroutine(activity, callbackId, "请求失败") { block().toString() } }
        }

        private fun launch(block: suspend () -> Unit) {
            // Unlike reply, nothing is posted from here; each helper launched this way answers the
            // page itself.
            activity.lifecycleScope.launch { block() }
        }

        // ── Device (permissions, pickers, camera, voice, album, URL, settings) ──
        @JavascriptInterface fun permissionRequest(permission: String, callbackId: String) =
            activity.runOnUiThread(JsDispatchTask(activity, callbackId, permission, 2))
        /**
         * Posted to the UI thread like permissionRequest above, since bridge methods run on a
         * WebView background thread.
         */
        @JavascriptInterface fun permissionStatus(permission: String, callbackId: String) =
            activity.runOnUiThread(JsDispatchTask(activity, callbackId, permission, 3))
        @JavascriptInterface fun pickPhoto(callbackId: String) = activity.runOnUiThread(NativeBridgeTask(activity, callbackId, 0))
        @JavascriptInterface fun pickVideo(callbackId: String) = activity.runOnUiThread(NativeBridgeTask(activity, callbackId, 1))
        /**
         * Runs in lifecycleScope; the helper answers under callbackId.
         */
        @JavascriptInterface fun sendPickedImage(uriString: String, callbackId: String, chatType: Int, chatId: String) =
            launch { sendPickedImage(uriString, activity, callbackId, chatType, chatId) }
        @JavascriptInterface fun sendVideoCoroutine(videoUri: String, callbackId: String, type: Int, conversationId: String) =
            activity.sendVideoCoroutine(videoUri, callbackId, type, conversationId)
        @JavascriptInterface fun cameraCapturePhoto(callbackId: String, chatType: Int, chatId: String) =
            activity.runOnUiThread(AudioRecordTask(activity, callbackId, chatType, chatId, 1))
        @JavascriptInterface fun cameraCaptureVideo(callbackId: String, chatType: Int, chatId: String) =
            activity.runOnUiThread(AudioRecordTask(activity, callbackId, chatType, chatId, 0))
        /**
         * Starting the recording goes through the UI thread; sendVoiceMessage below finishes it.
         */
        @JavascriptInterface fun startRecord(callbackId: String) = activity.runOnUiThread(NativeBridgeTask(activity, callbackId, 2))
        /** Stops the voice recording that startRecord began and sends it with its length in seconds. */
        @JavascriptInterface fun sendVoiceMessage(callbackId: String, chatType: Int, chatId: String) {
            val recorder = activity.audioRecorder
            val file = activity.recordingFile
            // With no recording in progress, the page is answered at once with ok:false.
            if (recorder == null || file == null) return activity.postResultToWeb(callbackId, """{"ok":false,"message":"没有进行中的录音"}""")
            // Cleared before stopping, so a second call finds no recording and is refused instead
            // of sending the file twice.
            activity.audioRecorder = null
            activity.recordingFile = null
            // Rounded to the nearest second, with a minimum of 1: 2499 ms gives 2, 2500 ms gives 3
            // and 300 ms gives 1.
            val duration = ((System.currentTimeMillis() - activity.recordStartMillis + 500) / 1000).toInt().coerceAtLeast(1)
            launch {
                // Stopped on Dispatchers.IO, off the main thread; sending starts only after
                // stopRecording returns.
                withContext(Dispatchers.IO) { recorder.stopRecording() }
                sendVoiceMessage(activity, callbackId, chatType, chatId, file, duration)
            }
        }
        /**
         * Inside the private launch block, this is the NativeBridge, which forwardBridgeCall
         * receives.
         */
        @JavascriptInterface fun forwardBridgeCall(callbackId: String, data: String) = launch { forwardBridgeCall(activity, callbackId, this, data) }
        @JavascriptInterface fun nativeBridgeDispatch(target: String, payload: String) {
            // Here this is the coroutine scope passed to NativeBridgeDispatch's invoke; the bridge
            // itself goes in as this@NativeBridge.
            activity.lifecycleScope.launch { NativeBridgeDispatch(activity, target, this@NativeBridge, payload)(this) }
        }
        @JavascriptInterface fun saveVideo(dataUrl: String, callbackId: String) = launch {
            // Decoding and writing run on Dispatchers.IO; the JSON text that runBody returns is
            // posted back.
            activity.postResultToWeb(callbackId, withContext(Dispatchers.IO) { runBody<String>(SaveVideoLambda(this@NativeBridge, dataUrl, null)) })
        }
        /**
         * No callbackId is taken, so the page gets no answer.
         */
        @JavascriptInterface fun openExternalUrl(url: String) = activity.runOnUiThread(NativeBridgeTask(activity, url, 3))
        @JavascriptInterface fun openAppSettings() = activity.runOnUiThread(UiTask(activity, 3))

        // ── Account and profile ──
        @JavascriptInterface fun register(callbackId: String, username: String, password: String, nickname: String, inviteCode: String?) =
            launch { registerCoroutine(activity, callbackId, username, password, nickname, inviteCode) }
        @JavascriptInterface fun login(username: String, password: String, callbackId: String) =
            launch { loginCoroutine(activity, username, password, callbackId) }
        @JavascriptInterface fun checkLoginStatus(callbackId: String) = launch { checkLoginStatusCoroutine(activity, callbackId) }
        @JavascriptInterface fun fetchConfig(callbackId: String) = launch { fetchConfig(activity, callbackId) }
        @JavascriptInterface fun uploadAvatar(uriStr: String, callbackId: String) = launch { uploadAvatarCoroutine(activity, uriStr, callbackId) }
        /**
         * Goes through ChatService.updateProfile, which fetches the whole profile, changes it and
         * saves it back.
         */
        @JavascriptInterface fun updateProfile(nickName: String, sex: Int, signature: String, callbackId: String) =
            reply(callbackId) { activity.chat.updateProfile(nickName, sex, signature) }

        // ── Conversations and messages ──
        @JavascriptInterface fun loadChatList(callbackId: String) = activity.loadChatListCoroutine(callbackId)
        @JavascriptInterface fun loadFriendsAndGroups(callbackId: String) = activity.loadFriendsAndGroups(callbackId)
        @JavascriptInterface fun loadMessageHistory(callbackId: String, peerId: String, offset: Int, pageSize: Int) =
            launch { loadMessageHistory(activity, callbackId, peerId, offset, pageSize) }
        @JavascriptInterface fun getMessages(seq: Int, pair: String, minSeq: String, callbackId: String) =
            reply(callbackId) { getMessagesCoroutine(activity, seq, pair, minSeq) }
        @JavascriptInterface fun getMessagesForBridge(seq: Int, pair: String, minSeq: String, callbackId: String) =
            reply(callbackId) { getMessagesForBridgeCoroutine(activity, this, seq, pair, minSeq) }
        @JavascriptInterface fun sendMessage(type: Int, pair: String, payload: String, callbackId: String) =
            reply(callbackId) { sendMessageCoroutine(activity, type, pair, payload) }
        /**
         * toUserIds may be a JSON array or a comma-separated list, as parseIds reads both.
         */
        @JavascriptInterface fun sendMessageBatch(callbackId: String, chatType: Int, chatId: String, messagesJson: String, toUserIds: String, isAtAll: Boolean) =
            launch { sendMessageBatch(activity, callbackId, chatType, chatId, messagesJson, ArrayList(parseIds(toUserIds)), isAtAll) }
        @JavascriptInterface fun chatSender(convKey: String, type: Int, content: String, callbackId: String) =
            reply(callbackId) { ChatSender(activity, convKey, type, content) }
        @JavascriptInterface fun fetchChatStatus(chatType: Int, chatId: String, callbackId: String) =
            reply(callbackId) { fetchChatStatus(activity, chatType, chatId) }

        // ── Friends ──
        @JavascriptInterface fun chatFetch(chatId: String, callbackId: String) = reply(callbackId) { ChatFetch(activity, chatId)() }
        @JavascriptInterface fun chatMemberSync(chatId: String, callbackId: String) = reply(callbackId) { ChatMemberSync(activity, chatId)() }
        @JavascriptInterface fun friendDelete(friendId: String, callbackId: String) = reply(callbackId) { FriendDelete(activity, friendId)() }
        @JavascriptInterface fun friendFetch(friendId: String, callbackId: String) = reply(callbackId) { FriendFetch(activity, friendId)() }
        @JavascriptInterface fun friendList(query: String, cursor: String?, callbackId: String) = reply(callbackId) { FriendList(activity, query, cursor)() }
        @JavascriptInterface fun friendRequestAccept(requestId: String, callbackId: String) = reply(callbackId) { FriendRequestAccept(activity, requestId)() }
        @JavascriptInterface fun friendRequestReject(requestId: String, callbackId: String) = reply(callbackId) { FriendRequestReject(activity, requestId)() }
        @JavascriptInterface fun setChatDnd(chatId: String, isDnd: Boolean, callbackId: String) = reply(callbackId) { setChatDnd(activity, chatId, isDnd) }
        @JavascriptInterface fun setChatRemarkName(chatId: String, remarkName: String, callbackId: String) =
            reply(callbackId) { setChatRemarkName(activity, chatId, remarkName) }

        // ── Groups ──
        @JavascriptInterface fun createGroup(groupName: String, callbackId: String) = reply(callbackId) { createGroup(activity, groupName) }
        @JavascriptInterface fun getGroup(groupId: String, callbackId: String) = reply(callbackId) { getGroup(activity, groupId) }
        @JavascriptInterface fun deleteGroup(chatId: String, callbackId: String) = reply(callbackId) { deleteGroup(activity, chatId) }
        @JavascriptInterface fun queryChat(chatId: String, callbackId: String) = reply(callbackId) { queryChat(activity, chatId) }
        @JavascriptInterface fun setGroupDnd(groupId: String, isDnd: Boolean, callbackId: String) = reply(callbackId) { setGroupDnd(activity, groupId, isDnd) }
        /**
         * groupId must be numeric, otherwise toLong throws inside the reply block; the loaded
         * members are embedded as they are.
         */
        @JavascriptInterface fun groupMembers(groupId: String, callbackId: String) =
            reply(callbackId) { """{"ok":true,"members":${GroupMembersLoader(activity.chat, groupId.toLong()).load()}}""" }
        @JavascriptInterface fun removeGroupMembers(groupId: String, userIds: String, callbackId: String) =
            reply(callbackId) { removeGroupMembersCoroutine(activity, this, groupId, userIds) }

        // ── Wallet ──
        @JavascriptInterface fun walletFetch(callbackId: String) = reply(callbackId) { walletFetch(this, activity) }
        @JavascriptInterface fun walletLedger(page: Int, pageSize: Int, callbackId: String) = reply(callbackId) { WalletLedgerLoader(this, activity, page, pageSize) }
        @JavascriptInterface fun paymentPassword(callbackId: String) = reply(callbackId) { PaymentPasswordLoader(this, activity) }
        @JavascriptInterface fun paymentPasswordChange(currentPassword: String, newPassword: String, callbackId: String) =
            reply(callbackId) { paymentPasswordChange(this, activity, currentPassword, newPassword) }
        @JavascriptInterface fun fetchBankCards(callbackId: String) = reply(callbackId, fetchBankCards())
        @JavascriptInterface fun postBankCard(requestJson: String, callbackId: String) = reply(callbackId, postBankCard(requestJson))
        @JavascriptInterface fun bankCardUpdate(cardId: String, cardJson: String, callbackId: String) =
            reply(callbackId) { bankCardUpdate(this, activity, cardId, cardJson) }
        @JavascriptInterface fun deleteBankCard(cardId: String, callbackId: String) = reply(callbackId, deleteBankCard(cardId))
        @JavascriptInterface fun fetchWithdrawalPolicy(callbackId: String) = reply(callbackId) { FetchWithdrawalPolicy(this, activity)() }
        @JavascriptInterface fun fetchWithdrawals(page: Int, pageSize: Int, status: String, callbackId: String) =
            reply(callbackId) { FetchWithdrawals(this, activity, page, pageSize, status)() }
        @JavascriptInterface fun withdrawalRequest(payoutMethod: String, bankCardId: String, payoutQrMediaId: String, amountCents: String, paymentPassword: String, callbackId: String) =
            reply(callbackId) { withdrawalRequest(payoutMethod, activity, bankCardId, payoutQrMediaId, amountCents, paymentPassword, this) }
        @JavascriptInterface fun financeChannelsFetch(callbackId: String) = reply(callbackId) { financeChannelsFetch(this, activity) }
        @JavascriptInterface fun financeChannelQr(channelId: String, callbackId: String) = reply(callbackId) { financeChannelQr(this, activity, channelId) }
        @JavascriptInterface fun rechargeCreate(amountCents: String, channelId: String, proofMediaId: String, remark: String, callbackId: String) =
            reply(callbackId) { rechargeCreate(activity, amountCents, channelId, proofMediaId, remark, this) }
        @JavascriptInterface fun rechargeListFetch(page: Int, pageSize: Int, status: String, callbackId: String) =
            reply(callbackId) { rechargeListFetch(this, activity, page, pageSize, status) }
        @JavascriptInterface fun postFinanceCheckin(callbackId: String) = reply(callbackId, postFinanceCheckin())
        /**
         * Both upload variants share uploadMediaFile and differ only in the upload function, whose
         * result is cast to JSONObject.
         */
        @JavascriptInterface fun financeFileUpload(uriString: String, callbackId: String) =
            launch { uploadMediaFile(uriString, activity, callbackId) { f, n, t -> financeFileUpload(f, n, t, activity) as JSONObject } }
        @JavascriptInterface fun financeFileUploadRetry(uriString: String, callbackId: String) =
            launch { uploadMediaFile(uriString, activity, callbackId) { f, n, t -> financeFileUploadRetry(f, n, t, activity) as JSONObject } }

        // ── Red packets ──
        @JavascriptInterface fun redPacketSend(requestJson: String, callbackId: String) = reply(callbackId) { redPacketSend(requestJson, activity, this) }
        @JavascriptInterface fun redPacketFetch(redPacketId: String, callbackId: String) = reply(callbackId) { redPacketFetch(this, activity, redPacketId) }
        @JavascriptInterface fun redPacketGrab(redPacketId: String, callbackId: String) = reply(callbackId) { redPacketGrab(this, activity, redPacketId) }

        // ── Real-name ──
        @JavascriptInterface fun realNameStatus(callbackId: String) = launch { RealNameStatusLoader(activity, callbackId) }
        @JavascriptInterface fun idCardUpload(uriString: String, callbackId: String, holderName: String) =
            launch { idCardUpload(activity, uriString, callbackId, holderName) }
        @JavascriptInterface fun submitRealname(name: String, idNumber: String, frontMediaId: String, backMediaId: String, callbackId: String) =
            reply(callbackId) { submitRealname(activity, name, idNumber, frontMediaId, backMediaId) }

        // ── News ──
        @JavascriptInterface fun fetchPensionNewsPage(page: Int, pageSize: Int, callbackId: String) = reply(callbackId, fetchPensionNewsPage(page, pageSize))
        @JavascriptInterface fun fetchPensionNewsDetail(newsId: String, callbackId: String) = reply(callbackId, fetchPensionNewsDetail(newsId))

        // ── Calls ──
        @JavascriptInterface fun callStart(callId: String, callExtra: String, bodyJson: String, callbackId: String) =
            reply(callbackId) { callStart(activity, callId, callExtra, bodyJson) }
        @JavascriptInterface fun callAccept(callId: String, bodyJson: String, callbackId: String) = reply(callbackId) { callAccept(activity, callId, bodyJson) }
        @JavascriptInterface fun callCancel(callId: String, callbackId: String) = reply(callbackId) { callCancel(activity, callId) }
        @JavascriptInterface fun callCandidate(callId: String, candidateJson: String, callbackId: String) =
            reply(callbackId) { callCandidate(activity, callId, candidateJson) }
        @JavascriptInterface fun callFailed(callId: String, reason: String, callbackId: String) = reply(callbackId) { callFailed(activity, callId, reason) }
        @JavascriptInterface fun rtcReject(callId: String, callbackId: String) = reply(callbackId) { RtcReject(activity, callId)() }
        @JavascriptInterface fun rtcHandup(callId: String, callbackId: String) = reply(callbackId) { RtcHandupRequest(activity, callId)() }
        @JavascriptInterface fun rtcHeartbeat(callId: String, callbackId: String) = reply(callbackId) { RtcHeartbeat(activity, callId)() }
        @JavascriptInterface fun rtcRinging(callId: String, stage: String, detail: String, callbackId: String) =
            reply(callbackId) { RtcRinging(activity, callId, stage, detail)() }
        @JavascriptInterface fun rtcIceServers(callbackId: String) = reply(callbackId) { RtcIceServers(activity)() }
        @JavascriptInterface fun rtcPendingCalls(callbackId: String) = reply(callbackId) { RtcPendingCalls(activity)() }

        companion object {
            /**
             * An unknown name gets an ok:false reply; a known one is requested, and
             * PermissionStatusReply answers with the resulting status.
             */
            @JvmStatic fun runRequestOnUi(callbackId: String, activity: MainActivity, payload: String) {
                val permission = permissionNamed(payload) ?: return unknownPermission(callbackId, activity, payload)
                activity.permissions.request(permission, PermissionStatusReply(activity, callbackId))
            }

            /**
             * Answers with the current status without showing a permission request.
             */
            @JvmStatic fun runPayloadRequestOnUi(callbackId: String, activity: MainActivity, payload: String) {
                val permission = permissionNamed(payload) ?: return unknownPermission(callbackId, activity, payload)
                PermissionStatusReply(activity, callbackId).invoke(activity.permissions.checkStatus(permission))
            }

            @JvmStatic fun pickPhotoOnUi(activity: MainActivity, callbackId: String) {
                // The reply is stored before launching, so it is in place when the picker returns.
                activity.pendingPhotoRequest = PickedUrisReply(activity, callbackId)
                activity.photoPicker.launch("image/*")
            }

            @JvmStatic fun pickVideoOnUi(activity: MainActivity, callbackId: String) {
                activity.pendingVideoRequest = PickedUriReply(activity, callbackId)
                activity.videoPicker.launch("video/*")
            }

            @JvmStatic fun startRecordOnUi(activity: MainActivity, callbackId: String) {
                // Asks for the microphone first and leaves the rest to AudioStartCallback, which
                // receives the permission result.
                activity.permissions.request(PermissionRequest.MICROPHONE, AudioStartCallback(activity, callbackId))
            }

            @JvmStatic fun openExternalUrlOnUi(activity: MainActivity, url: String) {
                // When no app can open the URL, the exception is dropped and nothing happens.
                try {
                    activity.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)))
                } catch (_: ActivityNotFoundException) {
                }
            }

            @JvmStatic fun openAppSettingsOnUi(activity: MainActivity) {
                // Opens this app's page in system settings, using a package URI built from
                // packageName.
                activity.startActivity(Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.fromParts("package", activity.packageName, null)))
            }

            @JvmStatic fun cameraCapturePhotoOnUi(activity: MainActivity, callbackId: String, chatType: Int, chatId: String) {
                // Camera permission comes first; CameraLaunchCallback receives the result.
                activity.permissions.request(PermissionRequest.CAMERA, CameraLaunchCallback(activity, callbackId, chatType, chatId))
            }

            @JvmStatic fun cameraCaptureVideoOnUi(activity: MainActivity, callbackId: String, chatType: Int, chatId: String) {
                // Camera permission comes first here too; CameraPermissionHandler receives the
                // result.
                activity.permissions.request(PermissionRequest.CAMERA, CameraPermissionHandler(activity, callbackId, chatType, chatId))
            }

            /** The PermissionRequest the page names ("MICROPHONE", "camera", ...), or null. */
            private fun permissionNamed(name: String): PermissionRequest? = PermissionRequest.entries.firstOrNull { it.name.equals(name, true) }

            /**
             * JSONObject.quote escapes the name, so any text from the page still yields valid
             * JSON.
             */
            private fun unknownPermission(callbackId: String, activity: MainActivity, name: String) =
                postResultToWeb(callbackId, activity, """{"ok":false,"message":${JSONObject.quote("unknown permission: $name")}}""")
        }
    }
}
