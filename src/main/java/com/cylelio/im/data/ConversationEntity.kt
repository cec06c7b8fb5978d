/*
 * Maps the per-account conversation list to a Room table keyed by rowKey; a unique (accountId,
 * convKey) index allows one row per conversation per account, and an (accountId, lastTime) index
 * backs ordering by recency.
 */
package com.cylelio.im.data

import androidx.room.Entity
import androidx.room.Index

/** One row of the local conversation list. */
@Entity(
    tableName = "conversation",
    primaryKeys = ["rowKey"],
    indices = [
        Index(value = ["accountId", "convKey"], unique = true),
        Index(value = ["accountId", "lastTime"]),
    ],
)
/**
 * Only the keys, type and targetId are required; every other field defaults to null, 0 or false.
 */
data class ConversationEntity(
    /** Account-scoped row key. */
    val rowKey: String,
    val accountId: Long,
    val convKey: String,
    val type: Int,
    val targetId: Long,
    val name: String? = null,
    val avatar: String? = null,
    val lastContent: String? = null,
    val lastTime: Long = 0L,
    val lastMessageId: Long = 0L,
    val maxSeqNo: Long = 0L,
    val scannedThrough: Long = 0L,
    val unread: Int = 0,
    val pinned: Boolean = false,
    val updatedAt: Long = 0L,
)
