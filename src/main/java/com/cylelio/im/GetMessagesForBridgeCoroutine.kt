/*
 * Loads a history page from chat and wraps it with the bridge's okData.
 */
package com.cylelio.im

internal suspend fun getMessagesForBridgeCoroutine(activity: MainActivity, bridge: MainActivity.NativeBridge, seq: Int, pair: String, minSeq: String): String {
    // pair must parse as Long or this throws; a bad minSeq becomes 0.
    val data = activity.chat.loadHistoryPage(seq, pair.toLong(), minSeq.toLongOrNull() ?: 0L)
    return bridge.okData(data)
}
