/*
 * Defines the Room row for one stored message. The indexes serve paging within a conversation in
 * seqNo order and the two per-account lookups by serverId and localId that ImStore uses to find
 * duplicates.
 */
package com.cylelio.im.data

import androidx.room.Entity
import androidx.room.Index
import androidx.room.PrimaryKey

@Entity(
    tableName = "message",
    indices = [Index(value = ["accountId", "convKey", "seqNo"]), Index(value = ["accountId", "serverId"]), Index(value = ["accountId", "localId"])],
)
data class MessageEntity(
    @PrimaryKey(autoGenerate = true) val rowId: Long = 0,
    val accountId: Long,
    val convKey: String,
    val serverId: Long = 0,
    val localId: Long = 0,
    val type: Int,
    val content: String = "",
    val sendId: Long = 0,
    val recvId: Long = 0,
    val groupId: Long = 0,
    val seqNo: Long = 0,
    val sendTime: Long = 0,
    val status: Int = 0,
    val selfSend: Boolean = false,
    /** 已读人数。 */
    val readedCount: Int = 0,
)
