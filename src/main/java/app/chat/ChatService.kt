/*
 * Keeps a per-account local copy of chats in ImStore in step with the server. Every message that
 * reaches the app goes through saveMessage, whether it is pushed, pulled offline, paged from
 * history or returned by a send, edit or recall. saveMessage upserts the row, then updates that
 * conversation's preview, highest seqNo and unread count under the shared conversationLock. Reads
 * for the page (conversation list, message pages, contacts) are turned into JSON here. Friend and
 * group lists go through loadWithCache, which falls back to stored text when the network call
 * fails. Profile changes fetch the whole user object, change it, send it back and then refresh the
 * stored session.
 */
package app.chat

import android.content.Context
import android.content.SharedPreferences
import app.media.ApiClient
import app.media.ApiException
import app.media.MediaApi
import app.media.ServerEndpoints
import chat.SendMessageRequest
import com.cylelio.im.data.ConversationEntity
import com.cylelio.im.data.ImStore
import com.cylelio.im.data.MessageEntity
import java.io.File
import java.util.concurrent.atomic.AtomicLong
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import org.json.JSONArray
import org.json.JSONObject

/** Messages read from the store or the server per history page. */
private const val PAGE_SIZE = 20

/**
 * Serialises the read-modify-write of conversation rows when messages arrive and are sent at once
 * (the activity and the IM service each hold a ChatService).
 */
private val conversationLock = Mutex()

/**
 * 聊天服务：消息、会话、好友、群组与个人资料。
 * REST 走 [api]；消息与会话按当前账号保存在 ImStore，好友/群组列表缓存在 "ms_json_cache"。
 * Chat types: 1 private, 2 group, 3 system. Message types: 0 text, 1 image, 3 voice, 4 video, 6 red packet.
 */
class ChatService(@JvmField val context: Context, val api: ApiClient) {

    // Looked up through ImStore.get on every access rather than held, so each call uses whatever
    // store ImStore hands out for this context.
    private val store: ImStore get() = ImStore.get(context)
    // Created on first use from DependencyProvider(0, this) and cast; loadWithCache is the only
    // place that reads or writes it.
    private val cache: SharedPreferences by lazy { DependencyProvider(0, this).invoke() as SharedPreferences }
    // Built over the same ApiClient as the REST calls; in this class it is used only for chunked
    // uploads.
    private val media = MediaApi(api)
    // Source of the tmpId sent with each message; incrementAndGet gives every send from this
    // instance a distinct, rising value, starting just above the wall-clock milliseconds at
    // construction.
    private val localIds = AtomicLong(System.currentTimeMillis())

    /** 当前登录账号 id（/user/self 的 id），未登录为 0。 */
    fun currentUserId(): Long =
        api.session.session?.userInfoJson?.let { runCatching { JSONObject(it).optLong("id") }.getOrNull() } ?: 0L

    // ===================== 会话与消息 =====================

    /** 会话列表（置顶优先，最近在前），JSON 数组文本。 */
    suspend fun conversationsToJson(): String {
        // Order is whatever listConversations returns; a null name or last content becomes an
        // empty string, and the avatar path is resolved to a full file URL.
        val list = JSONArray()
        for (c in store.listConversations(currentUserId())) {
            list.put(
                JSONObject().put("convKey", ImStore.convKey(c.type, c.targetId)).put("type", c.type)
                    .put("targetId", c.targetId).put("name", c.name ?: "")
                    .put("avatar", ServerEndpoints.resolveFileUrl(c.avatar)).put("lastContent", c.lastContent ?: "")
                    .put("lastTime", c.lastTime).put("lastMessageId", c.lastMessageId).put("maxSeqNo", c.maxSeqNo)
                    .put("unread", c.unread).put("pinned", c.pinned)
            )
        }
        return list.toString()
    }

    /** 本地消息分页（新消息在前），convKey 形如 "PRIVATE:5"。 */
    suspend fun loadMessagesPage(convKey: String, offset: Int, pageSize: Int): String =
        JSONArray(store.pageMessages(currentUserId(), convKey, pageSize, offset).map { messageJson(it) }).toString()

    /**
     * 历史消息：先把服务器上 seqNo 小于 [beforeSeq] 的一页并入本地，再从本地读出这一页（新消息在前）。
     * beforeSeq 为 0 时取最新一页；服务器不可达时只读本地。
     */
    suspend fun loadHistoryPage(chatType: Int, targetId: Long, beforeSeq: Long): JSONArray {
        // Asks for PAGE_SIZE (20) messages below beforeSeq; targetId and beforeSeq go into the
        // query as they are.
        val path = "/message/${route(chatType)}/history?targetId=$targetId&beforeSeq=$beforeSeq&size=$PAGE_SIZE"
        // Only ApiException counts as the server being unreachable and leads to a local-only read;
        // any other exception ends the call. A reply that is not an array is skipped the same way.
        val remote = try { api.get(path) as? JSONArray } catch (e: ApiException) { null }
        // Remote rows are stored with countUnread false, so paging back through history never
        // raises a conversation's unread count.
        if (remote != null) for (i in 0 until remote.length()) saveMessage(remote.getJSONObject(i).put("chatType", chatType), false)
        val convKey = ImStore.convKey(chatType, targetId)
        val page = JSONArray()
        var offset = 0
        // Reads local rows newest first in pages of 20, skipping those at or above beforeSeq,
        // until 20 are collected or the store runs out. Example: beforeSeq 100 with local seqNos
        // 130 down to 1: the first read (130..111) adds nothing, the second (110..91) adds 99..91,
        // and the third (90..71) adds 90..80 and stops at 20. Each call starts again from the
        // newest row.
        while (page.length() < PAGE_SIZE) {
            val rows = store.pageMessages(currentUserId(), convKey, PAGE_SIZE, offset)
            if (rows.isEmpty()) break
            for (row in rows) if ((beforeSeq <= 0 || row.seqNo < beforeSeq) && page.length() < PAGE_SIZE) page.put(messageJson(row))
            offset += rows.size
        }
        return page
    }

    /** 标记已读到 [seqNo]（0 表示到最新），清零会话未读数。 */
    suspend fun markReadUpTo(chatType: Int, targetId: Long, seqNo: Long): String {
        val accountId = currentUserId()
        // seqNo 0 means read up to the latest: the conversation's maxSeqNo is sent, or 0 when no
        // conversation is stored yet.
        val upTo = if (seqNo > 0) seqNo else findConversation(accountId, chatType, targetId)?.maxSeqNo ?: 0L
        // The server call comes first; if it throws, the local unread count is left as it was.
        api.put("/message/${route(chatType)}/readed", JSONObject().put("targetId", targetId).put("seqNo", upTo))
        // The conversation is read again inside the lock, so a message saved in the meantime is
        // not overwritten by a stale copy.
        conversationLock.withLock {
            findConversation(accountId, chatType, targetId)?.let {
                // scannedThrough only moves forward. saveMessage counts a new message as unread
                // only when its seqNo is above it, so messages up to upTo that arrive later are
                // not counted.
                val read = it.copy(convKey = ImStore.convKey(chatType, targetId), unread = 0, scannedThrough = maxOf(it.scannedThrough, upTo))
                store.upsertConversation(read)
            }
        }
        return """{"ok":true}"""
    }

    /** 发送一条消息（文本、红包等，content 原样发送）；群聊可带 @ 用户。 */
    suspend fun sendText(chatType: Int, targetId: Long, type: Int, content: String, atUserIds: List<String>, atAll: Boolean): String {
        // saveMessage keeps a reply's tmpId as the row's localId for messages this account sent.
        val body = JSONObject().put("type", type).put("content", content).put("tmpId", localIds.incrementAndGet())
        // Only chatType 2 goes to the group route with groupId, the @ list and atAll. Every other
        // value, 3 included, is sent as a private message to recvId.
        val path = if (chatType == 2) {
            body.put("groupId", targetId).put("atUserIds", JSONArray(atUserIds)).put("atAll", atAll)
            "/message/group/send"
        } else {
            body.put("recvId", targetId)
            "/message/private/send"
        }
        // The server's reply is saved without counting unread and returned wrapped as ok plus
        // message.
        return replyMessage(api.post(path, body), chatType)
    }

    /** 按会话键发送（ChatSender）。 */
    suspend fun sendMessage(request: SendMessageRequest): String {
        // Splits at the first ':' only. GROUP:9 gives chat type 2 and id 9; any other prefix gives
        // type 1. A key without ':' or with a non-numeric id throws.
        val (kind, id) = request.convKey.split(':', limit = 2)
        return sendText(if (kind == "GROUP") 2 else 1, id.toLong(), request.type, request.content, emptyList(), false)
    }

    /** 上传媒体后发送；[toContent] 把上传结果变成消息内容（MediaUrlSanitizer、UploadTask kind 0）。 */
    suspend fun sendMedia(
        chatType: Int, targetId: Long, type: Int, mediaType: String,
        file: File, fileName: String, mimeType: String, toContent: (JSONObject) -> Any?
    ): String {
        // The upload finishes before anything is sent. toContent's result is turned to text with
        // toString and sent as the message content.
        val uploaded = media.uploadChunkedFile(file, mediaType, fileName, mimeType)
        return sendText(chatType, targetId, type, toContent(uploaded).toString(), emptyList(), false)
    }

    /** 发送语音：内容为 {"url","duration"}。 */
    suspend fun sendVoice(chatType: Int, targetId: Long, file: File, duration: Int): String {
        // Always uploads as audio/wav under the file's own name, then sends message type 3 with
        // the resolved URL and the given duration.
        val uploaded = media.uploadChunkedFile(file, "audio", file.name, "audio/wav")
        val content = JSONObject().put("url", ServerEndpoints.resolveFileUrl(uploaded.optString("url"))).put("duration", duration)
        return sendText(chatType, targetId, 3, content.toString(), emptyList(), false)
    }

    // The edited message the server returns replaces the stored row, and also the conversation
    // preview when it is the latest one.
    suspend fun editMessage(chatType: Int, messageId: Long, content: String): String =
        replyMessage(api.put("/message/${route(chatType)}/edit", JSONObject().put("id", messageId).put("content", content)), chatType)

    // The server's recalled message is stored; if it is the latest and its status is 2, the
    // preview becomes the recalled label.
    suspend fun recallMessage(chatType: Int, messageId: Long): String =
        replyMessage(api.delete("/message/${route(chatType)}/recall/$messageId"), chatType)

    /** 清空私聊记录及其会话（仅本地）。 */
    suspend fun deletePrivateChat(friendId: Long) = store.clearChat(currentUserId(), ImStore.convKey(1, friendId))

    /** 清空群聊记录及其会话（仅本地）。 */
    suspend fun deleteGroupChat(groupId: Long) = store.clearChat(currentUserId(), ImStore.convKey(2, groupId))

    /** IM 推送的消息（cmd 3 私聊、4 群聊、5 系统）：入库（按 serverId 去重）并返回给页面的消息 JSON。 */
    suspend fun handleIncoming(cmd: Int, json: String): String =
        messageJson(saveMessage(JSONObject(json).put("chatType", cmd - 2), true)).toString()

    /** 拉取离线消息（私聊、群聊各自从本地最大 serverId 之后），返回拉到的条数。 */
    suspend fun syncOffline(): Int {
        // Runs for private, then group. minId is this account's highest stored serverId for that
        // chat type, or 0 when none is stored.
        var count = 0
        for (chatType in 1..2) {
            val minId = store.maxServerId(currentUserId(), chatType) ?: 0L
            // A reply that is not an array skips that chat type. A failure of api.get is not
            // caught here and ends the whole sync.
            val list = api.get("/message/${route(chatType)}/pullOfflineMessage?minId=$minId") as? JSONArray ?: continue
            for (i in 0 until list.length()) saveMessage(list.getJSONObject(i).put("chatType", chatType), true)
            // Counts every message in the reply, including any that were already stored.
            count += list.length()
        }
        return count
    }

    /**
     * 保存一条服务器消息并更新其会话：最后一条内容与时间跟随 seqNo 最大的消息；
     * [countUnread] 时，别人发来的、此前没有的、未读标记之后的消息计入未读。
     */
    suspend fun saveMessage(data: JSONObject, countUnread: Boolean): MessageEntity {
        val accountId = currentUserId()
        // A message without chatType counts as group when groupId is positive, otherwise as
        // private.
        val chatType = data.optInt("chatType", if (data.optLong("groupId") > 0) 2 else 1)
        val sendId = data.optLong("sendId")
        val selfSend = sendId == accountId
        // The conversation is keyed by the other side. A private message this account sent uses
        // recvId, a received one uses sendId, group uses groupId, and type 3 or any other type
        // uses sendId. Example: account 7 sending to 5 and 5 sending to 7 both give convKey(1, 5).
        val targetId = when (chatType) {
            2 -> data.optLong("groupId")
            1 -> if (selfSend) data.optLong("recvId") else sendId
            else -> sendId
        }
        val convKey = ImStore.convKey(chatType, targetId)
        val message = MessageEntity(
            accountId = accountId, convKey = convKey, serverId = data.optLong("id"),
            // tmpId is the sending device's id: only our own messages can match a local row by it.
            localId = if (selfSend) data.optLong("tmpId") else 0L,
            type = data.optInt("type"), content = data.optString("content"), sendId = sendId,
            recvId = data.optLong("recvId"), groupId = data.optLong("groupId"), seqNo = data.optLong("seqNo"),
            sendTime = data.optLong("sendTime"), status = data.optInt("status"), selfSend = selfSend,
            readedCount = data.optInt("readedCount"),
        )
        return conversationLock.withLock {
            // The store reports whether the row is new, which keeps a repeated push from being
            // counted twice.
            val (row, isNew) = store.upsertMessageReturningNew(message)
            val old = findConversation(accountId, chatType, targetId)
                ?: ConversationEntity(rowKey = "", accountId = accountId, convKey = convKey, type = chatType, targetId = targetId)
            var conv = old.copy(convKey = convKey, updatedAt = System.currentTimeMillis())
            // The preview follows the highest seqNo, and >= lets an edit or recall of the current
            // latest message refresh it. Example: with maxSeqNo 40, a history row with seqNo 12
            // leaves the preview alone, while a pushed seqNo 41 replaces it.
            if (row.seqNo >= old.maxSeqNo) {
                conv = conv.copy(lastContent = preview(row), lastTime = row.sendTime, lastMessageId = row.serverId, maxSeqNo = row.seqNo)
            }
            // Unread grows by one only for a new row from someone else, when the caller asked for
            // counting and the seqNo is past scannedThrough. Example: with scannedThrough 40, a
            // push of 41 from user 5 adds one; the same push again adds nothing.
            if (isNew && countUnread && !selfSend && row.seqNo > old.scannedThrough) conv = conv.copy(unread = old.unread + 1)
            store.upsertConversation(conv)
            row
        }
    }

    // ===================== 好友与群组 =====================

    suspend fun friends(): String = FriendListLoader(this).load().toString()

    suspend fun groups(): String = GroupListLoader(this).load().toString()

    /**
     * 先取网络并写入缓存；失败时用 [key] 下的缓存（key 含账号 id，各账号互不可见），无缓存则抛出原错误。
     */
    suspend fun loadWithCache(key: String, load: suspend () -> String): String =
        try {
            // Fresh text is written under key with apply, so the write finishes in the background.
            load().also { cache.edit().putString(key, it).apply() }
        } catch (e: Exception) {
            // Cancellation is rethrown so a cancelled coroutine is not answered from the cache.
            if (e is CancellationException) throw e
            // With no cached text, the original error is thrown.
            cache.getString(key, null) ?: throw e
        }

    /** 好友/群组列表项转为页面联系人：id、type（1 好友，2 群）、convKey、name（备注优先）、avatar、isDnd、online。 */
    fun toContactJson(list: JSONArray, type: Int): JSONArray {
        val contacts = JSONArray()
        for (i in 0 until list.length()) {
            // Entries that are not objects are skipped.
            val item = list.optJSONObject(i) ?: continue
            val id = item.optLong("id")
            // remarkName wins. Otherwise friends (type 1) use nickName and every other type uses
            // name. A missing id becomes 0.
            val name = item.optString("remarkName").ifEmpty { item.optString(if (type == 1) "nickName" else "name") }
            // The thumbnail is preferred; the full headImage is used only when the thumbnail is
            // empty.
            val avatar = item.optString("headImageThumb").ifEmpty { item.optString("headImage") }
            contacts.put(
                JSONObject().put("id", id).put("type", type).put("convKey", ImStore.convKey(type, id)).put("name", name)
                    .put("avatar", ServerEndpoints.resolveFileUrl(avatar)).put("isDnd", item.optBoolean("isDnd"))
                    .put("online", item.optBoolean("online"))
            )
        }
        return contacts
    }

    // A reply that is not an object throws ApiException; head image paths in the text are resolved
    // to full URLs.
    suspend fun getFriendInfo(friendId: Long): String = ServerEndpoints.resolveHeadImages(asObject(api.get("/friend/find/$friendId")).toString())

    /** 好友申请列表：[query] 为 "sent" 时是我发出的，否则是我收到的；[cursor] 为上一页最后一条的 id。 */
    suspend fun listFriendRequests(query: String, cursor: String?): String {
        // query and cursor are encoded with MediaApi.encodeText; a null cursor leaves the
        // parameter out.
        val path = "/friend/requests?query=${MediaApi.encodeText(query)}" + (cursor?.let { "&cursor=${MediaApi.encodeText(it)}" } ?: "")
        // A reply that is not an array gives an empty list.
        val list = api.get(path) as? JSONArray ?: JSONArray()
        return JSONArray(List(list.length()) { JSONObject(ServerEndpoints.resolveHeadImages(list.get(it).toString())) }).toString()
    }

    // The server's reply object is put into the answer as it is.
    suspend fun addFriendRequest(friendId: String): String =
        """{"ok":true,"request":${asObject(api.post("/friend/requests", JSONObject().put("friendId", friendId)))}}"""

    /** 修改好友设置（isDnd、remarkName）。 */
    suspend fun updateFriendSettings(friendId: Long, settings: JSONObject) {
        // Puts friendId into the caller's settings object itself before sending it.
        api.put("/friend/update", settings.put("friendId", friendId))
    }

    suspend fun createGroup(name: String): String =
        ServerEndpoints.resolveHeadImages(asObject(api.post("/group/create", JSONObject().put("name", name))).toString())

    suspend fun getGroupInfo(groupId: Long): String = ServerEndpoints.resolveHeadImages(asObject(api.get("/group/find/$groupId")).toString())

    // ===================== 个人资料 =====================

    /** 上传头像并写入资料（headImage、headImageThumb）。 */
    suspend fun uploadImage(file: File, fileName: String, mimeType: String): String {
        val uploaded = media.uploadChunkedFile(file, "image", fileName, mimeType)
        // originUrl becomes the head image, or url when originUrl is empty; thumbUrl is passed
        // alongside.
        val head = uploaded.optString("originUrl").ifEmpty { uploaded.optString("url") }
        return updateSelf(CleanupFunction(head, 0, uploaded.optString("thumbUrl")))
    }

    suspend fun updateProfile(nickName: String, sex: Int, signature: String): String =
        updateSelf(ProfileUpdateFunction(nickName, sex, signature))

    /** 取当前资料，由 [fill] 改写后整体提交，并更新会话中保存的用户信息。 */
    suspend fun updateSelf(fill: (JSONObject) -> Any?): String {
        // The whole current user object is fetched, changed by fill and sent back, so fields that
        // fill does not touch go back unchanged. fill's return value is ignored.
        val user = asObject(api.get("/user/self"))
        fill(user)
        api.put("/user/update", user)
        // The stored session's user JSON is updated only after the PUT returns without throwing.
        api.session.updateUserInfo(user.toString())
        return """{"ok":true,"user":${ServerEndpoints.resolveHeadImages(user.toString())}}"""
    }

    // ===================== 内部 =====================

    private fun route(chatType: Int) = if (chatType == 2) "group" else "private"

    // Every reply to a send, edit or recall goes through saveMessage with countUnread false.
    private suspend fun replyMessage(result: Any?, chatType: Int): String =
        """{"ok":true,"message":${messageJson(saveMessage(asObject(result).put("chatType", chatType), false))}}"""

    // A reply that is not a JSON object becomes an ApiException with code -1, so callers handle it
    // like other API failures.
    private fun asObject(result: Any?): JSONObject = result as? JSONObject ?: throw ApiException(-1, 12, "响应格式异常", false)

    // Matches on type and targetId by scanning the account's whole conversation list.
    private suspend fun findConversation(accountId: Long, chatType: Int, targetId: Long): ConversationEntity? =
        store.listConversations(accountId).firstOrNull { it.type == chatType && it.targetId == targetId }

    // A recalled message (status 2) shows the recalled label whatever its type. Types 1, 3, 4 and
    // 6 show bracketed labels; anything else, text included, shows its content.
    private fun preview(m: MessageEntity): String = when {
        m.status == 2 -> "[消息已撤回]"
        m.type == 1 -> "[图片]"
        m.type == 3 -> "[语音]"
        m.type == 4 -> "[视频]"
        m.type == 6 -> "[红包]"
        else -> m.content
    }

    // id carries serverId; localId is 0 for messages this account did not send.
    private fun messageJson(m: MessageEntity): JSONObject =
        JSONObject().put("id", m.serverId).put("localId", m.localId).put("convKey", m.convKey).put("type", m.type)
            .put("content", m.content).put("sendId", m.sendId).put("recvId", m.recvId).put("groupId", m.groupId)
            .put("seqNo", m.seqNo).put("sendTime", m.sendTime).put("status", m.status).put("selfSend", m.selfSend)
            .put("readedCount", m.readedCount)
}
