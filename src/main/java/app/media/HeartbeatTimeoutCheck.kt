/*
 * After 10 seconds, if the session generation is unchanged, counts a failure and forces a
 * reconnect.
 */
package app.media

import kotlinx.coroutines.delay

class HeartbeatTimeoutCheck(private val generation: Int, private val session: ConnectionManager) {
    suspend fun run() {
        delay(10000L)
        if (generation == session.sessionId) {
            session.failedAttempts++
            if (session.failedAttempts >= 2) {
                session.failedAttempts = 0
                ServerEndpoints.switchSeed()
            }
            session.forceReconnect()
        }
    }
}
