package app.im.tasks

import com.cylelio.im.service.ImConnectionService
import kotlin.coroutines.Continuation
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay

/**
 * Restarts the connection after a switch to another network; a newer switch cancels this one while
 * it waits for the new network to settle.
 */
class SessionCloseTask(
    private val service: ImConnectionService,
    @Suppress("UNUSED_PARAMETER") completion: Continuation<*>?,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        // A newer switch cancels this task during the wait, so only the last switch reconnects.
        delay(1000L)
        // With no connection there is nothing to restart.
        service.connection?.forceReconnect()
    }
}
