/*
 * Wraps one private SharedPreferences file holding the session id, login email and password, and
 * profile JSON as strings. Getters fall back to "" when a key is missing. One Editor created in
 * init serves every setter, and each setter calls apply, so writes are saved asynchronously.
 * logout also resets the in-memory session in ApplicationGlobal.
 */
package com.syleto.utils

import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import com.syleto.activities.SplashActivity

class PrefsManager(context: Context) {
    var context: Context
    private val mSharedPreferences: SharedPreferences
    private val mEditor: SharedPreferences.Editor
    /**
     * This property must stay above the init block, because Kotlin runs initializers in order and
     * init reads it to open the file.
     */
    val PREFS_FILENAME = "com.mytutor_teacher.prefs"

    val sessionId: String
        get() = mSharedPreferences.getString("sessionId", "")!!

    fun setSessionId(sessionId: String) {
        mEditor.putString("sessionId", sessionId)
        mEditor.apply()
    }

    fun setLogin(email: String, password: String) {
        mEditor.putString("email", email)
        mEditor.putString("password", password)
        mEditor.apply()
    }

    val email: String
        get() = mSharedPreferences.getString("email", "")!!

    val password: String
        get() = mSharedPreferences.getString("password", "")!!

    val profile: String
        get() = mSharedPreferences.getString("profile", "")!!

    fun setProfile(profile: String) {
        mEditor.putString("profile", profile)
        mEditor.apply()
    }

    fun logout() {
        ApplicationGlobal.sessionId = ""
        setSessionId("")
        setProfile("")
        val intent = Intent(context, SplashActivity::class.java)
        // NEW_TASK lets the start succeed from a non-activity context such as the application, and
        // CLEAR_TASK drops the old back stack, so the user cannot return to logged-in screens.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
        context.startActivity(intent)
    }

    init {
        this.context = context
        mSharedPreferences = context.getSharedPreferences(PREFS_FILENAME, Context.MODE_PRIVATE)
        mEditor = mSharedPreferences.edit()
    }
}
