package com.cylelio.im.data

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Update

@Dao
interface ImDao {

    // ──────────────────── Writes ────────────────────

    /** Inserts a message row, replacing an existing row with the same key. */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insertMessage(msg: MessageEntity): Long

    /**
     * Matches by primary key and returns the number of rows changed, which is zero when no such
     * row exists.
     */
    @Update
    suspend fun updateMessage(msg: MessageEntity): Int

    /**
     * Deletes only the given account's messages, so the same convKey under another account is
     * kept.
     */
    @Query("DELETE FROM messages WHERE accountId = :accountId AND convKey = :convKey")
    suspend fun deleteMessagesByConv(accountId: Long, convKey: String): Int

    // ──────────────────── Point lookups ────────────────────

    @Query("SELECT * FROM messages WHERE accountId = :accountId AND localId = :localId LIMIT 1")
    suspend fun findByLocalId(accountId: Long, localId: Long): MessageEntity?

    @Query("SELECT * FROM messages WHERE accountId = :accountId AND serverId = :serverId LIMIT 1")
    suspend fun findByServerId(accountId: Long, serverId: Long): MessageEntity?

    // ──────────────────── Paged reads ────────────────────

    /** Returns one page of a conversation's messages, newest first. */
    @Query(
        "SELECT * FROM messages WHERE accountId = :accountId AND convKey = :convKey " +
            "ORDER BY createTime DESC, serverId DESC LIMIT :limit OFFSET :offset"
    )
    /**
     * Ordering by serverId after createTime keeps the order stable when two messages share a
     * timestamp, so offset pages neither repeat nor skip rows.
     */
    suspend fun pageMessages(
        accountId: Long,
        convKey: String,
        limit: Int,
        offset: Int,
    ): List<MessageEntity>

    // ──────────────────── Watermark queries ────────────────────

    @Query(
        "SELECT MAX(serverId) FROM messages " +
            "WHERE accountId = :accountId AND convKey LIKE :prefix || '%' AND serverId > 0"
    )
    /**
     * Returns null when nothing matches; rows with serverId 0 or below are excluded. The prefix is
     * matched with LIKE, so a '%' or '_' inside it acts as a wildcard.
     */
    suspend fun maxServerId(accountId: Long, prefix: String): Long?

    // ──────────────────── Conversations list ────────────────────

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun upsertConversation(conv: ConversationEntity): Long

    /**
     * Pinned rows sort first, then the most recent within each group.
     */
    @Query("SELECT * FROM conversations WHERE accountId = :accountId ORDER BY pinned DESC, lastTime DESC")
    suspend fun conversations(accountId: Long): List<ConversationEntity>

    @Query("SELECT * FROM conversations WHERE rowKey = :rowKey LIMIT 1")
    suspend fun conversation(rowKey: String): ConversationEntity?

    @Query("DELETE FROM conversations WHERE rowKey = :rowKey")
    suspend fun deleteConversation(rowKey: String): Int

    // ──────────────────── By status ────────────────────

    @Query(
        "SELECT * FROM messages WHERE accountId = :accountId AND status = :status " +
            "ORDER BY createTime ASC"
    )
    /**
     * Oldest first, so rows are handled in the order they were created.
     */
    suspend fun messagesByStatus(accountId: Long, status: Int): List<MessageEntity>
}
