/*
 * Keeps app-wide state in a companion object that onCreate fills in. It builds the PrefsManager,
 * restores the saved profile JSON through Gson and the saved session id, and creates one shared
 * MediaPlayer routed to the music stream. Other code reads these fields statically, so the
 * lateinit ones (instance, prefsManager, player) must not be touched before onCreate has run.
 */
package com.syleto.utils

import android.app.Application
import android.media.AudioAttributes
import android.media.AudioManager
import android.media.MediaPlayer
import android.os.Build
import com.syleto.webservices.GreetingFolderData
import com.syleto.webservices.MessageData
import com.syleto.webservices.ProfileData
import com.syleto.webservices.SearchData
import com.syleto.webservices.VoiceTextData
import com.google.gson.Gson

class ApplicationGlobal : Application() {
    companion object {
        private lateinit var instance: ApplicationGlobal
        lateinit var prefsManager: PrefsManager
        var profile: ProfileData? = null
        var messageData: VoiceTextData? = null
        var searchData: SearchData? = null
        var greetingFolderData: GreetingFolderData? = null
        var greeting: MessageData? = null
        lateinit var player: MediaPlayer
        var sessionId: String = ""

        @Synchronized
        fun getInstance(): ApplicationGlobal {
            return instance
        }

    }

    override fun onCreate() {
        super.onCreate()
        instance = this
        prefsManager = PrefsManager(this)
        // The profile is null when nothing was saved, so readers must handle a missing profile.
        profile = Gson().fromJson<ProfileData>(prefsManager.profile, ProfileData::class.java)
        sessionId = prefsManager.sessionId
        player = MediaPlayer()
        // AudioAttributes exist only from Lollipop on, so older devices set the legacy stream type
        // instead.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            player.setAudioAttributes(
                AudioAttributes.Builder()
                    .setUsage(AudioAttributes.USAGE_MEDIA)
                    .setContentType(AudioAttributes.CONTENT_TYPE_MUSIC)
                    .setLegacyStreamType(AudioManager.STREAM_MUSIC)
                    .build()
            )
        } else {
            player.setAudioStreamType(AudioManager.STREAM_MUSIC)
        }
    }
}
