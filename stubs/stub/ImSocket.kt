// Stand-in for the IM backend's WebSocket at /im (not the real server; test sources only). It acks
// a login frame (cmd 0) whose access token StubState knows, answers heartbeats (cmd 1), pushes what
// StubState.push sends to a user (e.g. cmds 3..5 for messages sent to them) to every socket that user
// has logged in on, and can kick a device (cmd 2).
package stub

import java.util.concurrent.CopyOnWriteArrayList
import okhttp3.Response
import okhttp3.WebSocket
import okhttp3.WebSocketListener
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.RecordedRequest
import org.json.JSONObject

class ImSocket(private val state: StubState) : StubRoutes {
    /** A logged-in socket: its user and the devId of its login frame. */
    class Session(val userId: Long, val devId: String, val socket: WebSocket)

    val sessions = CopyOnWriteArrayList<Session>()
    /** Every text frame received, in arrival order. */
    val frames = CopyOnWriteArrayList<JSONObject>()

    init {
        state.pushers += { userId, cmd, data -> send(sessions.filter { it.userId == userId }, cmd, data) }
    }

    override fun handle(req: RecordedRequest, user: StubUser?): MockResponse? =
        if (req.method == "GET" && req.route == "/im") MockResponse().withWebSocketUpgrade(Listener()) else null

    /** Sends cmd 2 to the sockets of [userId] (only those of [devId] when given). */
    fun kick(userId: Long, devId: String? = null) =
        send(sessions.filter { it.userId == userId && (devId == null || it.devId == devId) }, 2, JSONObject().put("reason", "kicked"))

    private fun send(to: List<Session>, cmd: Int, data: JSONObject) =
        to.forEach { it.socket.send(JSONObject().put("cmd", cmd).put("data", data).toString()) }

    private inner class Listener : WebSocketListener() {
        override fun onMessage(webSocket: WebSocket, text: String) {
            val frame = JSONObject(text)
            frames += frame
            val data = frame.optJSONObject("data") ?: JSONObject()
            when (frame.optInt("cmd", -1)) {
                0 -> {
                    val user = state.userForToken(data.optString("accessToken"))
                    if (user == null) {
                        webSocket.close(4001, "unauthorized")
                        return
                    }
                    sessions += Session(user.id, data.optString("devId"), webSocket)
                    webSocket.send(JSONObject().put("cmd", 0).put("data", JSONObject().put("userId", user.id)).toString())
                }
                1 -> webSocket.send(JSONObject().put("cmd", 1).put("data", JSONObject()).toString())
            }
        }

        override fun onClosing(webSocket: WebSocket, code: Int, reason: String) {
            sessions.removeIf { it.socket === webSocket }
            webSocket.close(code, null)
        }

        override fun onFailure(webSocket: WebSocket, t: Throwable, response: Response?) {
            sessions.removeIf { it.socket === webSocket }
        }
    }
}
