/*
 * Forwards to chat.markReadUpTo, reading an unparsable minSeq as 0.
 */
package com.cylelio.im

internal suspend fun getMessagesCoroutine(activity: MainActivity, seq: Int, pair: String, minSeq: String): String {
    return activity.chat.markReadUpTo(seq, pair.toLong(), minSeq.toLongOrNull() ?: 0L)
}
