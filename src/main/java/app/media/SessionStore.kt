package app.media

import android.content.Context
import android.content.SharedPreferences
import java.util.UUID

/**
 * The stored login: the session ([LoginInfo] with the access token, refresh token and user JSON)
 * and this install's device id, kept in SharedPreferences so that a restart still has them.
 */
class SessionStore(context: Context) {
    /**
     * Kept so get can tell whether the shared store belongs to this application context.
     */
    private val app: Context = context.applicationContext
    @JvmField
    val prefs: SharedPreferences = context.getSharedPreferences("session", Context.MODE_PRIVATE)

    /**
     * Created once and saved, so every later store on this install reads the same id. clear leaves
     * it.
     */
    @JvmField
    val deviceId: String = prefs.getString("deviceId", null)
        ?: UUID.randomUUID().toString().also { prefs.edit().putString("deviceId", it).apply() }

    /**
     * Volatile so threads reading without the lock see the latest saveSession.
     */
    @JvmField
    @Volatile
    var session: LoginInfo? = prefs.getString("accessToken", null)?.let {
        // A stored token with a missing refresh token or user JSON loads them as empty text.
        LoginInfo(it, prefs.getString("refreshToken", "")!!, prefs.getString("userInfo", "")!!)
    }

    val accessToken: String?
        get() = session?.accessToken

    fun token(): String? = accessToken

    /** The seed the socket logs in with when none was fetched: the stored access token. */
    fun switchSeed(): String? = accessToken

    @Synchronized
    fun saveSession(info: LoginInfo) {
        session = info
        // apply writes to disk asynchronously; the in-memory session is already set.
        prefs.edit()
            .putString("accessToken", info.accessToken)
            .putString("refreshToken", info.refreshToken)
            .putString("userInfo", info.userInfoJson)
            .apply()
    }

    @Synchronized
    fun updateAccessToken(token: String) {
        val info = session ?: return
        // Without a session the update is dropped.
        saveSession(LoginInfo(token, info.refreshToken, info.userInfoJson))
    }

    @Synchronized
    fun updateUserInfo(json: String) {
        val info = session ?: return
        saveSession(LoginInfo(info.accessToken, info.refreshToken, json))
    }

    /** Drops the session; the device id stays. */
    @Synchronized
    fun clear() {
        session = null
        prefs.edit().remove("accessToken").remove("refreshToken").remove("userInfo").apply()
    }

    companion object {
        private var shared: SessionStore? = null

        /** The process's one store, so that the activity and the IM service share one session. */
        @JvmStatic
        @Synchronized
        fun get(context: Context): SessionStore {
            val app = context.applicationContext
            // A different application context gets a new store, which replaces the shared one.
            return shared?.takeIf { it.app === app } ?: SessionStore(app).also { shared = it }
        }
    }
}
