/*
 * While the scope is active and the session is connected, sends a cmd-1 heartbeat every 20
 * seconds.
 */
package app.media

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import org.json.JSONObject

class HeartbeatSender(private val session: ConnectionManager) {
    suspend fun run(scope: CoroutineScope) {
        while (scope.isActive && session.connected) {
            // More than 25 seconds without a message forces a reconnect and ends this loop.
            if (System.currentTimeMillis() - session.lastMessageTime > 25000L) {
                session.forceReconnect(); break
            }
            session.webSocket?.send(JSONObject().put("cmd", 1).put("data", JSONObject()).toString())
            delay(20000L)
        }
    }
}
