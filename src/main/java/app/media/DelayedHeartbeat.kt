/*
 * Waits the given number of milliseconds, then calls connect on the session.
 */
package app.media

import kotlinx.coroutines.delay

class DelayedHeartbeat(private val delayMillis: Long, private val session: ConnectionManager) {
    suspend fun run() {
        delay(delayMillis)
        session.connect()
    }
}
