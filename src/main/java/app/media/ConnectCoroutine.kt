package app.media

import kotlin.coroutines.Continuation
import kotlinx.coroutines.CoroutineScope

/** One connect attempt of [ConnectionManager.connect]: runs [WebSocketConnector] for session [version]. */
class ConnectCoroutine(
    private val version: Int,
    private val owner: ConnectionManager,
    @Suppress("UNUSED_PARAMETER") completion: Continuation<*>?,
) : suspend (CoroutineScope) -> Unit {
    /**
     * Each run builds a new WebSocketConnector for this session version. completion is not used.
     */
    override suspend fun invoke(scope: CoroutineScope) = WebSocketConnector(owner, version)()
}
