package chat

/** One chat message to send: conversation key (ImStore.convKey form, e.g. "PRIVATE:5"), message type and content. */
data class SendMessageRequest(val convKey: String, val type: Int, val content: String)
