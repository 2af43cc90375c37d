package unnamed

import android.content.Context

/** The app's settings, kept in its SharedPreferences. */
class PreferencesStore(context: Context) {
    private val preferences = context.getSharedPreferences("myhotpot", Context.MODE_PRIVATE)

    /** The signed-in user and session that requests carry; blank when none is stored. */
    data class Profile(val userId: String, val sessionId: String)

    fun readProfile(): Profile = Profile(
        userId = preferences.getString("profile_user_id", null).orEmpty(),
        sessionId = preferences.getString("profile_session_id", null).orEmpty(),
    )
}
