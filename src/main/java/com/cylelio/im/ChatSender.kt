package com.cylelio.im

import chat.SendMessageRequest

/** Sends a chat message through the activity's chat service and returns the service's result. */
internal suspend fun ChatSender(activity: MainActivity, convKey: String, type: Int, content: String): Any? {
    // The request carries the conversation key, message type and content unchanged; any validation
    // happens inside the chat service.
    return activity.chat.sendMessage(SendMessageRequest(convKey, type, content))
}
