/*
 * Fetches group info by numeric id and returns it in a success reply.
 */
package com.cylelio.im

suspend fun getGroup(activity: MainActivity, groupId: String): String {
    val group = activity.chat.getGroupInfo(groupId.toLong())
    return """{"ok":true,"group":$group}"""
}
