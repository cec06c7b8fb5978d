/*
 * Wraps the Room DAO in one shared instance and scopes all conversation and message data by
 * account id. A conversation key combines a type tag with the target id, for example "PRIVATE:5".
 * Conversation summaries are stored under that key prefixed with the account id, and clearChat
 * uses the same prefixed key to delete them. When a message is written, an existing row is matched
 * by serverId first, then by localId, and a new row is inserted only if neither matches.
 */
package com.cylelio.im.data

import android.content.Context

/**
 * 消息持久化仓库。
 */
class ImStore private constructor(private val dao: ImDao) {

    companion object {
        /**
         * Volatile, so a thread that skips the lock still sees a fully built instance.
         */
        @Volatile
        private var instance: ImStore? = null

        fun get(context: Context): ImStore =
            instance ?: synchronized(this) {
                // A second check inside the lock stops two threads that both saw null from each
                // creating a store.
                instance ?: ImStore(ImDatabase.get(context).imDao()).also { instance = it }
            }

        /** 会话键：单聊 PRIVATE:目标 id，群聊 GROUP:目标 id，其余 SYSTEM:目标 id。 */
        fun convKey(type: Int, targetId: Long): String = when (type) {
            // For example, convKey(2, 9) gives "GROUP:9"; any other type, including 0, falls
            // through to SYSTEM.
            1 -> "PRIVATE:$targetId"
            2 -> "GROUP:$targetId"
            else -> "SYSTEM:$targetId"
        }
    }

    /** 按账号作用域的会话唯一键。 */
    private fun rowKey(accountId: Long, convKey: String) = "$accountId:$convKey"

    /** 写入/更新会话摘要。 */
    suspend fun upsertConversation(conv: ConversationEntity) {
        // The stored rowKey is the convKey prefixed with the account id, so "PRIVATE:5" for account 7
        // gets rowKey "7:PRIVATE:5".
        dao.upsertConversation(conv.copy(rowKey = rowKey(conv.accountId, conv.convKey)))
    }

    /** 按 serverId 优先、localId 兜底去重写入。仅返回最终行。 */
    suspend fun upsertMessage(msg: MessageEntity): MessageEntity =
        upsertMessageReturningNew(msg).first

    /**
     * 同 [upsertMessage]，但额外返回"是否为新插入"（true=此前不存在）。
     */
    suspend fun upsertMessageReturningNew(msg: MessageEntity): Pair<MessageEntity, Boolean> {
        // An id of 0 or less counts as unset, which is the entity default, so that lookup is
        // skipped.
        if (msg.serverId > 0) {
            dao.findByServerId(msg.accountId, msg.serverId)?.let {
                // On a match, the incoming fields overwrite the stored row but keep its rowId, and
                // the result is flagged as not new.
                return msg.copy(rowId = it.rowId).also { m -> dao.updateMessage(m) } to false
            }
        }
        if (msg.localId > 0) {
            dao.findByLocalId(msg.accountId, msg.localId)?.let {
                return msg.copy(rowId = it.rowId).also { m -> dao.updateMessage(m) } to false
            }
        }
        // When neither id matches, a new row is inserted and the generated rowId is copied back.
        val rowId = dao.insertMessage(msg)
        return msg.copy(rowId = rowId) to true
    }

    /** 按行更新。 */
    suspend fun updateMessage(msg: MessageEntity) {
        dao.updateMessage(msg)
    }

    suspend fun pageMessages(accountId: Long, convKey: String, limit: Int, offset: Int): List<MessageEntity> =
        dao.pageMessages(accountId, convKey, limit, offset)

    suspend fun findByServerId(accountId: Long, serverId: Long): MessageEntity? =
        dao.findByServerId(accountId, serverId)

    /** 该账号该类型消息的最大 serverId。 */
    suspend fun maxServerId(accountId: Long, type: Int): Long? {
        // Any type other than 2 searches private conversations, so SYSTEM-keyed messages never
        // count toward the maximum.
        val prefix = if (type == 2) "GROUP:%" else "PRIVATE:%"
        return dao.maxServerId(accountId, prefix)
    }

    suspend fun listConversations(accountId: Long): List<ConversationEntity> = dao.conversations(accountId)

    suspend fun pendingByStatus(accountId: Long, status: Int): List<MessageEntity> = dao.messagesByStatus(accountId, status)

    /** 清空某会话内的所有消息并删除会话摘要。 */
    suspend fun clearChat(accountId: Long, convKey: String) {
        dao.deleteMessagesByConv(accountId, convKey)
        dao.deleteConversation(rowKey(accountId, convKey))
    }
}
