/*
 * Gets the ICE servers from activity.rtc and nests the raw result under "iceServers".
 */
package com.cylelio.im

class RtcIceServers(private val activity: MainActivity) {
  suspend operator fun invoke(): String {
    val rtc = activity.rtc
    val raw = rtc.getIceServers()
    return """{"ok":true,"iceServers":$raw}"""
  }
}
