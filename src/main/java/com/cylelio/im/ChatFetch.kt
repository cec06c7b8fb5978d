/*
 * Sends a friend request for chatId through activity.chat and returns whatever that call gives
 * back, unchanged.
 */
package com.cylelio.im

class ChatFetch(
  private val activity: MainActivity,
  private val chatId: String,
) {
  suspend operator fun invoke(): Any? {
    val svc = activity.chat
    val opt = chatId
    val req = svc.addFriendRequest(opt)
    return req
  }
}
