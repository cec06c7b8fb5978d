/*
 * Checks ImStore's message and conversation tables through one Robolectric application: repeated
 * upserts of one message keep a single row, pages come newest first by seqNo within one account
 * and conversation, and clearing a chat removes that conversation and its messages only.
 */
package com.cylelio.im.data

import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class ImStoreTest {

    @Test
    fun dedupesPagesNewestFirstAndClearsAChat() = runBlocking {
        // Two conversation keys under account 7 keep the paging and clearing checks apart.
        val store = ImStore.get(RuntimeEnvironment.getApplication())
        val key = ImStore.convKey(1, 5)
        val other = ImStore.convKey(2, 9)

        // Sent locally (localId only), echoed by the server (matched by localId), then edited
        // (matched by serverId): one row throughout.
        val sent = MessageEntity(accountId = 7, convKey = key, localId = 100, type = 1, content = "a", seqNo = 1)
        val (first, isNew) = store.upsertMessageReturningNew(sent)
        val (echo, echoNew) = store.upsertMessageReturningNew(sent.copy(serverId = 555, sendTime = 10))
        val (edited, editNew) = store.upsertMessageReturningNew(sent.copy(serverId = 555, localId = 0, content = "b"))
        assertEquals(listOf(true, false, false), listOf(isNew, echoNew, editNew))
        assertEquals(listOf(first.rowId, first.rowId), listOf(echo.rowId, edited.rowId))
        // Only the edited content remains, in one row.
        assertEquals(listOf("b"), store.pageMessages(7, key, 10, 0).map { it.content })

        store.upsertMessage(MessageEntity(accountId = 7, convKey = key, serverId = 556, type = 1, seqNo = 2))
        store.upsertMessage(MessageEntity(accountId = 7, convKey = key, serverId = 557, type = 1, seqNo = 3))
        store.upsertMessage(MessageEntity(accountId = 7, convKey = other, serverId = 558, type = 1, seqNo = 1))
        // The last two arguments act as limit and offset: limit 2 from offset 0 gives seqNo 3 and
        // 2, offset 2 gives the remaining 1, and the message in the other conversation never
        // appears.
        assertEquals(listOf(3L, 2L), store.pageMessages(7, key, 2, 0).map { it.seqNo })
        assertEquals(listOf(1L), store.pageMessages(7, key, 2, 2).map { it.seqNo })

        store.upsertConversation(ConversationEntity(rowKey = "", accountId = 7, convKey = key, type = 1, targetId = 5))
        store.upsertConversation(ConversationEntity(rowKey = "", accountId = 7, convKey = other, type = 2, targetId = 9))
        // Clearing key drops its conversation row and its messages but leaves other's conversation
        // and its single message.
        store.clearChat(7, key)
        assertEquals(listOf(other), store.listConversations(7).map { it.convKey })
        assertTrue(store.pageMessages(7, key, 10, 0).isEmpty())
        assertEquals(1, store.pageMessages(7, other, 10, 0).size)
    }
}
