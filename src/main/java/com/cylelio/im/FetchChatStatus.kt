/*
 * Turns the chat id into a number and returns the string result of recallMessage.
 */
package com.cylelio.im

suspend fun fetchChatStatus(activity: MainActivity, chatType: Int, chatId: String): String =
    activity.chat.recallMessage(chatType, chatId.toLong())
