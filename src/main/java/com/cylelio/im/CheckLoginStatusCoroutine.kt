/*
 * Replies to the web page under callbackId with loggedIn and userInfo JSON, built from the session
 * left after calling auth.checkLogin.
 */
package com.cylelio.im

internal suspend fun checkLoginStatusCoroutine(activity: MainActivity, callbackId: String) {
    // A failing checkLogin is ignored, so the reply reflects whatever session remains.
    try { activity.auth.checkLogin() } catch (_: Exception) {}
    val session = activity.session.session
    val loggedIn = session != null
    val userInfo = if (session?.userInfoJson?.isNotEmpty() == true) {
        app.media.ServerEndpoints.rewriteUserJson(session.userInfoJson)
    } else "null"
    activity.postResultToWeb(callbackId, """{"loggedIn":$loggedIn,"userInfo":$userInfo}""")
}
