/*
 * Fetches one friend's info by numeric id and nests the raw result under "friend" in an ok JSON
 * object.
 */
package com.cylelio.im

class FriendFetch(
  private val activity: MainActivity,
  private val friendId: String,
) {
  suspend operator fun invoke(): String {
    val svc = activity.chat
    val friendId = friendId.toLong()
    val raw = svc.getFriendInfo(friendId)
    // raw is inserted without quoting, so the output is valid JSON only if raw is already JSON
    // text.
    return """{"ok":true,"friend":$raw}"""
  }
}
