/*
 * Holds the server addresses and shared date formats. The greeting image, greeting file and
 * voicemail file addresses are built by appending folder names to base_url when the class loads,
 * so they follow any override. Every formatter uses the device's default locale, so month names
 * from sdf1 follow it.
 */
package com.syleto.utils

import android.icu.text.SimpleDateFormat
import java.util.Locale

class Constants {
    companion object {
        // The system property syleto.base_url points the app at another server (a local one in runs and tests)
        val base_url = System.getProperty("syleto.base_url", "https://dev.api.example/epicvoice/public/")
        val greetingImage = base_url+"greeting_img/"
        val greetingUrl = base_url+"greeting_file/"
        val messageUrl = base_url+"voicemail_file/"
        const val APP_NAME = "Epic Voicemail"
        const val APP_TYPE = "0"


        /**
         * getAge parses birth dates with this pattern, so stored dates must be in year-month-day
         * form.
         */
        val sdf = SimpleDateFormat("yyyy-MM-dd", Locale.getDefault())
        val sdf1 = SimpleDateFormat("dd MMM, yyyy", Locale.getDefault())
        val sdf2 = SimpleDateFormat("dd/MM/yyyy", Locale.getDefault())
        val sdf6 = SimpleDateFormat("dd/MM/yyyy HH:mm", Locale.getDefault())
        val sdf5 = SimpleDateFormat("MM/yyyy", Locale.getDefault())
        val sdf3 = SimpleDateFormat("HH:mm", Locale.getDefault())
        val sdf4= SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault())
    }
}
