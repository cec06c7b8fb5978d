/*
 * Creates a group by name and wraps the result in a success reply.
 */
package com.cylelio.im

suspend fun createGroup(activity: MainActivity, groupName: String): String {
    val group = activity.chat.createGroup(groupName)
    return """{"ok":true,"group":$group}"""
}
