/*
 * Deletes the private chat with the numeric chatId through activity.chat and returns a fixed ok
 * JSON string.
 */
package com.cylelio.im

class ChatMemberSync(
  private val activity: MainActivity,
  private val chatId: String,
) {
  suspend operator fun invoke(): String {
    val svc = activity.chat
    // toLong throws on a non-numeric chatId, so nothing is deleted in that case.
    svc.deletePrivateChat(chatId.toLong())
    return "{\"ok\":true}"
  }
}
