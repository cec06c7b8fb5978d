/*
 * Lists friend requests matching query from an optional cursor and nests the raw result under
 * "list" in an ok JSON object.
 */
package com.cylelio.im

class FriendList(
  private val activity: MainActivity,
  private val query: String,
  private val cursor: String?,
) {
  suspend operator fun invoke(): String {
    val svc = activity.chat
    val raw = svc.listFriendRequests(query, cursor)
    return """{"ok":true,"list":$raw}"""
  }
}
