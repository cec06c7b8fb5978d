package app.im.tasks

import com.cylelio.im.service.ImConnectionService
import kotlin.coroutines.Continuation
import kotlinx.coroutines.CoroutineScope

/** Once the connection is online, pulls the messages that arrived while offline into the store. */
class ChatStopTask(
    private val service: ImConnectionService,
    @Suppress("UNUSED_PARAMETER") completion: Continuation<*>?,
) : suspend (CoroutineScope) -> Unit {
    /**
     * Runs syncOffline, which counts offline messages from others as unread.
     */
    override suspend fun invoke(scope: CoroutineScope) {
        // A failed sync is retried on the next "online".
        try { service.chat.syncOffline() } catch (e: Exception) { }
    }
}
