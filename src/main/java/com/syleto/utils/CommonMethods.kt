/*
 * Static helpers for screens: an age from a birth date, toasts, email and letter checks,
 * dp-to-pixel conversion, and one shared progress dialog. showProgressDialog and
 * dismissProgressDialog share the dialog field, so showing a new dialog first dismisses any open
 * one. showErrorMessage decodes a failed response body into Common and either logs out or shows
 * its message.
 */
package com.syleto.utils

import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.content.res.Resources
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.text.TextUtils
import android.util.DisplayMetrics
import android.util.Patterns
import android.view.Window
import android.widget.Toast
import com.syleto.R
import com.syleto.webservices.Common
import com.syleto.webservices.RestClient
import okhttp3.ResponseBody
import java.io.IOException
import java.text.ParseException
import java.util.Calendar
import java.util.regex.Pattern

class CommonMethods {
    companion object {
        private const val JPEG_FILE_PREFIX = "IMG_"
        private const val JPEG_FILE_SUFFIX = ".jpg"
        var dialog: Dialog? = null
        // Shown when a request gets no answer
        const val NETWORK_ERROR = "Could not reach the server, please check your connection and try again"


        @Throws(ParseException::class)
        fun getAge(d: String): String = if (d != "") {
            var age = ""
            val today = Calendar.getInstance()
            val birthdate = Calendar.getInstance()
            birthdate.time = Constants.sdf.parse(d)
            var diffyear = today.get(Calendar.YEAR) - birthdate.get(Calendar.YEAR)
            // One year less until this year's birthday comes
            birthdate.add(Calendar.YEAR, diffyear)
            if (birthdate.after(today)) diffyear--
            if (diffyear > 0) {
                age = diffyear.toString()
            }
            age
        } else {
            ""
        }

        fun showToast(context: Context, msg: String) {
            Toast.makeText(context, msg, Toast.LENGTH_SHORT).show()
        }

        fun isValidEmail(target: CharSequence?): Boolean =
            !TextUtils.isEmpty(target) && Patterns.EMAIL_ADDRESS.matcher(target!!).matches()

        @Throws(IOException::class)
        fun showErrorMessage(activity: Activity, responseBody: ResponseBody) {
            // Converts through the app's Retrofit instance, so the body is read as JSON into
            // Common; an OkHttp body can be consumed only once.
            val converter = RestClient.retrofitInstance.responseBodyConverter<Common>(Common::class.java, arrayOfNulls<Annotation>(0))
            val error: Common? = converter.convert(responseBody)
            // Status 510 in the body ends the session: logout clears the stored session and
            // restarts at the splash screen instead of showing a toast.
            if (error?.statusCode == 510) {
                ApplicationGlobal.prefsManager.logout()
            } else {
                showToast(activity, error!!.message)
            }
        }
        fun showProgressDialog(context: Context) {
            if (dialog != null) {
                dialog!!.dismiss()
            }
            dialog = Dialog(context)
            dialog!!.requestWindowFeature(Window.FEATURE_NO_TITLE)
            dialog!!.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            // The dialog cannot be cancelled by the user, so only dismissProgressDialog or a later
            // showProgressDialog closes it.
            dialog!!.setCancelable(false)
            dialog!!.setContentView(R.layout.dialog_progress_bar)
            dialog!!.show()
        }

        fun convertDpToPixel(dp: Float, context: Context): Float {
            val resources: Resources = context.resources
            val metrics = resources.displayMetrics
            // Scales by densityDpi over the 160 dpi baseline; for example, at 480 dpi 8 dp becomes
            // 8 × 3 = 24 px.
            return dp * (metrics.densityDpi.toFloat() / DisplayMetrics.DENSITY_DEFAULT)
        }

        fun dismissProgressDialog() {
            if (dialog != null) {
                dialog!!.dismiss()
            }
        }

        /**
         * Validation Check for all letters with spaces
         */
        fun validateLetters(txt: String): Boolean {
            val regx = "^[a-zA-Z ]+$"
            val pattern = Pattern.compile(regx, Pattern.CASE_INSENSITIVE)
            val matcher = pattern.matcher(txt)
            // The ^ and $ anchors make find match only when the whole string is letters or spaces,
            // and the + rejects an empty string.
            return matcher.find()
        }
    }

}
