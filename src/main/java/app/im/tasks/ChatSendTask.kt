package app.im.tasks

import com.cylelio.im.service.ImConnectionService
import kotlin.coroutines.Continuation
import kotlinx.coroutines.CoroutineScope
import org.json.JSONObject

/**
 * A pushed chat message (cmd 3 private, 4 group, 5 system): stored through ChatService, then sent
 * to the page as ws.message, or shown as a notification while no page is there.
 */
class ChatSendTask(
    private val service: ImConnectionService,
    private val cmd: Int,
    private val data: String,
    @Suppress("UNUSED_PARAMETER") completion: Continuation<*>?,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        // A message that cannot be stored still reaches the page as it came.
        val message = try { service.chat.handleIncoming(cmd, data) } catch (e: Exception) { data }
        // A false result means no page took the event, so a notification is shown instead.
        if (!service.dispatchEvent("ws.message", "{\"cmd\":$cmd,\"data\":$message}")) {
            // Text that does not parse gives an empty object, so the notice falls back to the
            // generic text.
            val json = try { JSONObject(message) } catch (e: Exception) { JSONObject() }
            // Only text messages (type 0) show their content.
            service.notifyMessage(if (json.optInt("type", -1) == 0) json.optString("content") else "新消息")
        }
    }
}
