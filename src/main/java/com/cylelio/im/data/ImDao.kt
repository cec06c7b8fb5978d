package com.cylelio.im.data

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Update

@Dao
interface ImDao {

    // ──────────────────── Writes ────────────────────

    /** Inserts a message row and returns its rowId; a clash on the key aborts. */
    @Insert
    suspend fun insertMessage(msg: MessageEntity): Long

    /**
     * Matches by primary key; when no such row exists, nothing changes.
     */
    @Update
    suspend fun updateMessage(msg: MessageEntity)

    /**
     * Deletes only the given account's messages, so the same convKey under another account is
     * kept.
     */
    @Query("DELETE FROM message WHERE accountId = :accountId AND convKey = :convKey")
    suspend fun deleteMessagesByConv(accountId: Long, convKey: String)

    // ──────────────────── Point lookups ────────────────────

    @Query("SELECT * FROM message WHERE accountId = :accountId AND localId = :localId AND localId > 0 LIMIT 1")
    suspend fun findByLocalId(accountId: Long, localId: Long): MessageEntity?

    @Query("SELECT * FROM message WHERE accountId = :accountId AND serverId = :serverId AND serverId > 0 LIMIT 1")
    suspend fun findByServerId(accountId: Long, serverId: Long): MessageEntity?

    // ──────────────────── Paged reads ────────────────────

    /** Returns one page of a conversation's messages, newest first. */
    @Query(
        "SELECT * FROM message WHERE accountId = :accountId AND convKey = :convKey " +
            "ORDER BY seqNo DESC, sendTime DESC LIMIT :limit OFFSET :offset"
    )
    /**
     * Ordering by sendTime after seqNo breaks ties; rows equal in both have no defined order, so
     * offset pages can repeat or skip them.
     */
    suspend fun pageMessages(
        accountId: Long,
        convKey: String,
        limit: Int,
        offset: Int,
    ): List<MessageEntity>

    // ──────────────────── Watermark queries ────────────────────

    @Query(
        "SELECT COALESCE(MAX(serverId), 0) FROM message " +
            "WHERE accountId = :accountId AND convKey LIKE :prefix"
    )
    /**
     * Returns 0 when nothing matches. The prefix is
     * matched with LIKE, so a '%' or '_' inside it acts as a wildcard.
     */
    suspend fun maxServerId(accountId: Long, prefix: String): Long

    // ──────────────────── Conversations list ────────────────────

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun upsertConversation(conv: ConversationEntity)

    /**
     * Pinned rows sort first, then the most recent within each group.
     */
    @Query("SELECT * FROM conversation WHERE accountId = :accountId ORDER BY pinned DESC, lastTime DESC")
    suspend fun conversations(accountId: Long): List<ConversationEntity>

    @Query("SELECT * FROM conversation WHERE rowKey = :rowKey LIMIT 1")
    suspend fun conversation(rowKey: String): ConversationEntity?

    @Query("DELETE FROM conversation WHERE rowKey = :rowKey")
    suspend fun deleteConversation(rowKey: String)

    // ──────────────────── By status ────────────────────

    @Query(
        "SELECT * FROM message WHERE accountId = :accountId AND status = :status"
    )
    /**
     * No ORDER BY, so the order of the rows is unspecified.
     */
    suspend fun messagesByStatus(accountId: Long, status: Int): List<MessageEntity>
}
