package com.cylelio.im

import app.media.ApiException
import org.json.JSONObject

/** Loads the user's real-name status and posts the result envelope to the web callback.
    A 404 or 501 response is reported as `serviceAvailable:false`. */
internal suspend fun RealNameStatusLoader(activity: MainActivity, cb: String) {
    try {
        val self = activity.realname.getRealNameStatus()
        MainActivity.postResultToWeb(cb, activity,
            "{\"ok\":true,\"serviceAvailable\":true,\"self\":$self}")
    } catch (e: ApiException) {
        // A 404 or 501 means the real-name service is absent, so it is reported as a successful
        // call with serviceAvailable false instead of an error.
        if (e.code == 404 || e.code == 501) {
            MainActivity.postResultToWeb(cb, activity, "{\"ok\":true,\"serviceAvailable\":false}")
        } else {
            // JSONObject.quote escapes the message so it stays a valid JSON string inside the
            // hand-built envelope.
            MainActivity.postResultToWeb(cb, activity,
                "{\"ok\":false,\"message\":" + JSONObject.quote(e.message) + "}")
        }
    } catch (e: Exception) {
        // Any non-API failure still posts a result, so the web callback always receives exactly
        // one reply.
        MainActivity.postResultToWeb(cb, activity, "{\"ok\":false,\"message\":" +
            JSONObject.quote(e.message ?: "加载失败") + "}")
    }
}
