/*
 * Opens the WebSocket for one session attempt: it gets a seed (refetched, or switched from the
 * session), drops the attempt if the session moved on, and otherwise starts a connection whose
 * events WebSocketInjector handles.
 */
package app.media

import kotlinx.coroutines.CancellationException
import okhttp3.Request

/**
 * WS 连接器：session seed → 握手 → 启动连接。
 */
class WebSocketConnector(private val owner: ConnectionManager, private val version: Int) {
    suspend operator fun invoke() {
        // Any fetch failure but cancellation falls back to the session's switched seed.
        val fetched = try { owner.seedClient.ensureValidToken() } catch (e: CancellationException) { throw e } catch (_: Exception) { null }
        val seed = fetched ?: owner.session.switchSeed()
        // version is fixed at construction. If sessionId changed during the suspending fetch, this
        // attempt quietly stops without touching owner state.
        if (version != owner.sessionId) return
        if (seed.isNullOrEmpty()) {
            owner.connecting = false
            owner.listener.invoke("offline")
            return
        }
        owner.closing = false
        val wsReq = Request.Builder()
            .url(ServerEndpoints.wsUrl)
            .build()
        val wsClient = owner.client
        val wsKey = WebSocketInjector(owner, version, seed)
        val ws = wsClient.newWebSocket(wsReq, wsKey)
        owner.webSocket = ws
    }
}
