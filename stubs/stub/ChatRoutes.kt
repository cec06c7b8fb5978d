// Stand-in server routes (not the real server): friends, friend requests, groups and their members,
// and private/group messages with server ids (one sequence for both kinds), per-conversation sequence
// numbers, edits, recalls, read marks, history pages and offline pulls. A sent message is pushed to
// its receivers through StubState.push (cmd 3 private, 4 group).
package stub

import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.RecordedRequest
import org.json.JSONArray
import org.json.JSONObject

class ChatRoutes(private val state: StubState) : StubRoutes {
    /** One side of a friendship: what the owner set for that friend. */
    private class Friend(var remarkName: String = "", var isDnd: Boolean = false)
    private class Request(val id: Long, val fromId: Long, val toId: Long, var status: Int = 0) // 0 pending, 1 accepted, 2 rejected
    private class Member(val userId: Long, var isDnd: Boolean = false, var quit: Boolean = false)
    private class Group(val id: Long, val name: String, val ownerId: Long) {
        val members = LinkedHashMap<Long, Member>()
        var deleted = false
        fun has(userId: Long) = !deleted && members[userId]?.quit == false
    }
    private class Message(
        val id: Long, val group: Boolean, val sendId: Long, val recvId: Long, val groupId: Long, val type: Int,
        var content: String, val tmpId: Long, val seqNo: Long, val atUserIds: JSONArray,
    ) {
        val sendTime = System.currentTimeMillis()
        var status = 1 // 1 sent, 2 recalled
        val conv get() = if (group) "G:$groupId" else "P:${minOf(sendId, recvId)}:${maxOf(sendId, recvId)}"
    }

    private val friends = HashMap<Long, LinkedHashMap<Long, Friend>>()
    private val requests = ArrayList<Request>()
    private val groups = LinkedHashMap<Long, Group>()
    private val messages = ArrayList<Message>()
    /** "userId|conv" → the seqNo read up to. */
    private val readMarks = HashMap<String, Long>()

    override fun handle(req: RecordedRequest, user: StubUser?): MockResponse? = synchronized(state) {
        if (user == null) return@synchronized null
        val me = user.id
        req.match("GET", "/friend/list")?.let { return@synchronized ok(JSONArray(friendsOf(me).keys.map { friendJson(me, it) })) }
        req.match("GET", "/friend/find/(\\d+)")?.let { (id) ->
            return@synchronized if (state.users[id.toLong()] == null) fail(400, "用户不存在") else ok(friendJson(me, id.toLong()))
        }
        req.match("DELETE", "/friend/delete/(\\d+)")?.let { (id) ->
            friendsOf(me).remove(id.toLong()); friendsOf(id.toLong()).remove(me)
            return@synchronized ok()
        }
        req.match("PUT", "/friend/update")?.let {
            val body = req.json()
            val f = friendsOf(me)[body.optLong("friendId")] ?: return@synchronized fail(400, "对方不是你的好友")
            if (body.has("remarkName")) f.remarkName = body.optString("remarkName")
            if (body.has("isDnd")) f.isDnd = body.optBoolean("isDnd")
            return@synchronized ok()
        }
        req.match("GET", "/friend/requests")?.let {
            val sent = req.query("query") == "sent"
            val cursor = req.query("cursor")?.toLongOrNull() ?: Long.MAX_VALUE
            val list = requests.filter { (if (sent) it.fromId else it.toId) == me && it.id < cursor }.sortedByDescending { it.id }.take(20)
            return@synchronized ok(JSONArray(list.map { requestJson(it, if (sent) it.toId else it.fromId) }))
        }
        req.match("POST", "/friend/requests")?.let {
            val to = req.json().optLong("friendId")
            return@synchronized when {
                state.users[to] == null || to == me -> fail(400, "用户不存在")
                friendsOf(me).containsKey(to) -> fail(400, "对方已是你的好友")
                else -> {
                    val r = requests.firstOrNull { it.fromId == me && it.toId == to && it.status == 0 }
                        ?: Request(state.nextId(), me, to).also { requests += it }
                    ok(requestJson(r, to))
                }
            }
        }
        req.match("PUT", "/friend/requests/(\\d+)/(accept|reject)")?.let { (id, action) ->
            val r = requests.firstOrNull { it.id == id.toLong() && it.toId == me && it.status == 0 }
                ?: return@synchronized fail(400, "申请不存在或已处理")
            r.status = if (action == "accept") 1 else 2
            if (r.status == 1) { friendsOf(r.fromId).getOrPut(r.toId) { Friend() }; friendsOf(r.toId).getOrPut(r.fromId) { Friend() } }
            return@synchronized ok()
        }
        req.match("GET", "/group/list")?.let { return@synchronized ok(JSONArray(groups.values.filter { it.has(me) }.map { groupJson(it, me) })) }
        req.match("POST", "/group/create")?.let {
            val name = req.json().optString("name")
            if (name.isBlank()) return@synchronized fail(400, "`name` required")
            val g = Group(state.nextId(), name, me).also { it.members[me] = Member(me); groups[it.id] = it }
            return@synchronized ok(groupJson(g, me))
        }
        req.match("GET", "/group/find/(\\d+)")?.let { (id) -> return@synchronized memberOf(id.toLong(), me) { ok(groupJson(it, me)) } }
        req.match("GET", "/group/members/(\\d+)")?.let { (id) ->
            return@synchronized memberOf(id.toLong(), me) { g -> ok(JSONArray(g.members.values.map { memberJson(g, it) })) }
        }
        req.match("POST", "/group/members/remove")?.let {
            val body = req.json()
            return@synchronized ownerOf(body.optLong("groupId"), me) { g ->
                val ids = body.optJSONArray("userIds") ?: JSONArray()
                for (i in 0 until ids.length()) g.members[ids.optLong(i)]?.takeIf { it.userId != me }?.quit = true
                ok()
            }
        }
        req.match("PUT", "/group/dnd")?.let {
            val body = req.json()
            return@synchronized memberOf(body.optLong("groupId"), me) { g -> g.members.getValue(me).isDnd = body.optBoolean("isDnd"); ok() }
        }
        req.match("DELETE", "/group/delete/(\\d+)")?.let { (id) -> return@synchronized ownerOf(id.toLong(), me) { it.deleted = true; ok() } }
        req.match("POST", "/message/(private|group)/send")?.let { (kind) -> return@synchronized send(kind == "group", me, req.json()) }
        req.match("PUT", "/message/(private|group)/edit")?.let { (kind) ->
            val body = req.json()
            return@synchronized ownMessage(kind == "group", body.optLong("id"), me) { it.content = body.optString("content") }
        }
        req.match("DELETE", "/message/(private|group)/recall/(\\d+)")?.let { (kind, id) ->
            return@synchronized ownMessage(kind == "group", id.toLong(), me) { it.status = 2; it.content = "" }
        }
        req.match("PUT", "/message/(private|group)/readed")?.let { (kind) ->
            val body = req.json()
            val conv = convOf(kind == "group", me, body.optLong("targetId"))
            val upTo = body.optLong("seqNo").takeIf { it > 0 } ?: messages.filter { it.conv == conv }.maxOfOrNull { it.seqNo } ?: 0L
            readMarks["$me|$conv"] = maxOf(readMarks["$me|$conv"] ?: 0L, upTo)
            return@synchronized ok()
        }
        req.match("GET", "/message/(private|group)/history")?.let { (kind) ->
            val conv = convOf(kind == "group", me, req.query("targetId")?.toLongOrNull() ?: 0L)
            val before = req.query("beforeSeq")?.toLongOrNull()?.takeIf { it > 0 } ?: Long.MAX_VALUE
            val size = req.query("size")?.toIntOrNull() ?: 20
            val list = messages.filter { it.conv == conv && it.seqNo < before && visible(it, me) }.sortedByDescending { it.seqNo }.take(size)
            return@synchronized ok(JSONArray(list.map { messageJson(it) }))
        }
        req.match("GET", "/message/(private|group)/pullOfflineMessage")?.let { (kind) ->
            val minId = req.query("minId")?.toLongOrNull() ?: 0L
            return@synchronized ok(JSONArray(messages.filter { it.group == (kind == "group") && it.id > minId && visible(it, me) }.map { messageJson(it) }))
        }
        null
    }

    private fun send(group: Boolean, me: Long, body: JSONObject): MockResponse {
        val target = body.optLong(if (group) "groupId" else "recvId")
        val receivers = if (group) {
            val g = groups[target]?.takeIf { it.has(me) } ?: return fail(400, "你不在该群中")
            g.members.values.filter { !it.quit && it.userId != me }.map { it.userId }
        } else {
            if (!friendsOf(me).containsKey(target) || !friendsOf(target).containsKey(me)) return fail(400, "对方不是你的好友")
            listOf(target)
        }
        val conv = convOf(group, me, target)
        val m = Message(
            state.nextId(), group, me, if (group) 0L else target, if (group) target else 0L, body.optInt("type"),
            body.optString("content"), body.optLong("tmpId"), messages.count { it.conv == conv } + 1L,
            body.optJSONArray("atUserIds") ?: JSONArray(),
        )
        messages += m
        receivers.forEach { state.push(it, if (group) 4 else 3, messageJson(m)) }
        return ok(messageJson(m))
    }

    /** Changes a message of [me] and pushes the new state to its receivers. */
    private fun ownMessage(group: Boolean, id: Long, me: Long, change: (Message) -> Unit): MockResponse {
        val m = messages.firstOrNull { it.id == id && it.group == group && it.sendId == me && it.status != 2 }
            ?: return fail(400, "消息不存在或不可修改")
        change(m)
        val receivers = if (group) groups.getValue(m.groupId).members.values.filter { !it.quit && it.userId != me }.map { it.userId } else listOf(m.recvId)
        receivers.forEach { state.push(it, if (group) 4 else 3, messageJson(m)) }
        return ok(messageJson(m))
    }

    private fun friendsOf(userId: Long) = friends.getOrPut(userId) { LinkedHashMap() }

    private fun convOf(group: Boolean, me: Long, target: Long) = if (group) "G:$target" else "P:${minOf(me, target)}:${maxOf(me, target)}"

    private fun visible(m: Message, me: Long) = if (m.group) groups[m.groupId]?.has(me) == true else m.sendId == me || m.recvId == me

    private fun memberOf(groupId: Long, me: Long, answer: (Group) -> MockResponse): MockResponse =
        groups[groupId]?.takeIf { it.has(me) }?.let(answer) ?: fail(400, "你不在该群中")

    private fun ownerOf(groupId: Long, me: Long, answer: (Group) -> MockResponse): MockResponse =
        groups[groupId]?.takeIf { it.has(me) && it.ownerId == me }?.let(answer) ?: fail(400, "只有群主可以操作")

    private fun userJson(id: Long): JSONObject = state.users[id]?.toJson() ?: JSONObject().put("id", id)

    private fun friendJson(me: Long, id: Long): JSONObject {
        val f = friendsOf(me)[id]
        return userJson(id).put("isFriend", f != null).put("remarkName", f?.remarkName ?: "").put("isDnd", f?.isDnd ?: false).put("online", false)
    }

    private fun requestJson(r: Request, other: Long): JSONObject {
        val u = userJson(other)
        return JSONObject().put("id", r.id).put("fromId", r.fromId).put("toId", r.toId).put("status", r.status)
            .put("nickName", u.optString("nickName")).put("headImage", u.optString("headImage")).put("headImageThumb", u.optString("headImageThumb"))
    }

    private fun groupJson(g: Group, me: Long): JSONObject = JSONObject().put("id", g.id).put("name", g.name).put("ownerId", g.ownerId)
        .put("headImage", "").put("headImageThumb", "").put("isDnd", g.members[me]?.isDnd ?: false)
        .put("memberCount", g.members.values.count { !it.quit })

    private fun memberJson(g: Group, m: Member): JSONObject {
        val u = userJson(m.userId)
        return JSONObject().put("userId", m.userId).put("nickName", u.optString("nickName")).put("showNickName", "")
            .put("headImage", u.optString("headImage")).put("headImageThumb", u.optString("headImageThumb"))
            .put("isAdmin", m.userId == g.ownerId).put("online", false).put("muted", false).put("quit", m.quit)
    }

    /** The message as both sides see it; readedCount counts receivers whose read mark reached it. */
    private fun messageJson(m: Message): JSONObject {
        val readers = readMarks.count { (key, seq) -> key.endsWith("|${m.conv}") && !key.startsWith("${m.sendId}|") && seq >= m.seqNo }
        val json = JSONObject().put("id", m.id).put("tmpId", m.tmpId).put("sendId", m.sendId).put("type", m.type)
            .put("content", m.content).put("seqNo", m.seqNo).put("sendTime", m.sendTime).put("status", m.status).put("readedCount", readers)
        return if (m.group) json.put("groupId", m.groupId).put("atUserIds", m.atUserIds) else json.put("recvId", m.recvId)
    }
}
