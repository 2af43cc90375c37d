package unnamed

import android.content.Context
import android.content.SharedPreferences
import kotlinx.coroutines.channels.awaitClose
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.callbackFlow

/** The app's settings and small caches, kept in its SharedPreferences. */
class PreferencesStore(context: Context) {
    private val preferences: SharedPreferences =
        context.getSharedPreferences("${context.packageName}_preferences", Context.MODE_PRIVATE)

    /** The signed-in user and session that requests carry; blank when none is stored. */
    data class Profile(val userId: String, val sessionId: String)

    fun readProfile(): Profile = Profile(
        userId = preferences.getString(PROFILE_USER_ID, null).orEmpty(),
        sessionId = preferences.getString(PROFILE_SESSION_ID, null).orEmpty(),
    )

    /** The stored values now, then again after each change. */
    val preferencesFlow: Flow<AppPreferences> = callbackFlow {
        val listener = SharedPreferences.OnSharedPreferenceChangeListener { _, _ -> trySend(snapshot()) }
        preferences.registerOnSharedPreferenceChangeListener(listener)
        send(snapshot())
        awaitClose { preferences.unregisterOnSharedPreferenceChangeListener(listener) }
    }

    /** The raw remote_config.json and the licence version it carries. */
    fun saveWelcomeConfig(rawJson: String, licenseVersion: Int) {
        preferences.edit().putString(WELCOME_CONFIG_JSON, rawJson).putInt(WELCOME_LICENSE_VERSION, licenseVersion).apply()
    }

    /** The last GitHub route that answered. */
    fun saveGitHubRoute(routeName: String) {
        preferences.edit().putString(GITHUB_ROUTE, routeName).apply()
    }

    /** The outcome of the last update check. */
    fun updateCheckCache(latestVersion: String, hasUpdate: Boolean, apkName: String?, routeName: String) {
        preferences.edit()
            .putString(UPDATE_LATEST_VERSION, latestVersion)
            .putBoolean(UPDATE_HAS_UPDATE, hasUpdate)
            .putString(UPDATE_APK_NAME, apkName)
            .putString(UPDATE_ROUTE, routeName)
            .apply()
    }

    private fun snapshot() = AppPreferences(preferences.getString(WELCOME_CONFIG_JSON, null))

    private companion object {
        const val PROFILE_USER_ID = "profile_user_id"
        const val PROFILE_SESSION_ID = "profile_session_id"
        const val WELCOME_CONFIG_JSON = "welcome_config_json"
        const val WELCOME_LICENSE_VERSION = "welcome_license_version"
        const val GITHUB_ROUTE = "github_route"
        const val UPDATE_LATEST_VERSION = "update_latest_version"
        const val UPDATE_HAS_UPDATE = "update_has_update"
        const val UPDATE_APK_NAME = "update_apk_name"
        const val UPDATE_ROUTE = "update_route"
    }
}

/** One reading of the stored values. */
data class AppPreferences(val welcomeConfigJson: String?)
