package com.cylelio.im

import org.json.JSONObject

suspend fun redPacketSend(requestJson: String, activity: MainActivity, bridge: MainActivity.NativeBridge): Any? {
    val payload = JSONObject(requestJson)
    // A requestId the caller supplied is kept, so a resend carries the same id; one is generated
    // only when it is absent.
    if (!payload.has("requestId")) payload.put("requestId", activity.randomUuid())
    val data = activity.redPacket.api.postJson("/red-packet/send", payload)
    val packet = data as? JSONObject
    val packetId = packet?.opt("packetId")?.toString().orEmpty()
    // The chat message is sent only when the response holds a non-empty packetId. A non-object
    // response gives an empty id and skips it.
    if (packetId.isNotEmpty()) {
        // A groupId set to JSON null counts as no group, so recvId is used instead.
        val groupDest = payload.has("groupId") && !payload.isNull("groupId")
        // 2 for a group, 1 for a single recipient
        val peerType = if (groupDest) 2 else 1
        val peerId = payload.optLong(if (groupDest) "groupId" else "recvId")
        val greeting = payload.optString("greeting", "恭喜发财，大吉大利")
        try {
            // Message type 6 carries the packetId and greeting as a JSON string.
            activity.chat.sendText(peerType, peerId, 6, JSONObject().put("packetId", packetId).put("greeting", greeting).toString(), emptyList(), false)
        } catch (e: Exception) {
            // the packet is already sent; a failed chat message does not fail the request
        }
    }
    return bridge.okData(packet)
}
