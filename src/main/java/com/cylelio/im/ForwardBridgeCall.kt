/*
 * Saves image data to the gallery through the bridge on the IO dispatcher, then posts the bridge's
 * result string unchanged to the web callback.
 */
package com.cylelio.im

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun forwardBridgeCall(
    activity: MainActivity,
    callbackId: String,
    bridge: MainActivity.NativeBridge,
    data: String
) {
    val result = withContext(Dispatchers.IO) { bridge.saveImageToGallery(data) }
    MainActivity.postResultToWeb(callbackId, activity, result)
}
