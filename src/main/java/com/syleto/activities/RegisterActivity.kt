/*
 * Runs the sign-up screen. Register checks the fields, shows a progress dialog, gets the device's
 * Firebase messaging token, and only then posts email, password, device type and token. On a body
 * statusCode of 200 the profile and its token are kept in ApplicationGlobal and in preferences,
 * and the screen closes. The clickable "Login" text and the back arrow close it too, returning to
 * whatever opened it.
 */
package com.syleto.activities

import android.os.Bundle
import android.text.Spannable
import android.text.TextPaint
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.AppCompatButton
import com.syleto.R
import com.syleto.utils.ApplicationGlobal
import com.syleto.utils.CommonMethods
import com.syleto.webservices.ProfileResponse
import com.syleto.webservices.RestClient
import com.google.firebase.messaging.FirebaseMessaging
import com.google.gson.Gson
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class RegisterActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_register)
        findViewById<AppCompatButton>(R.id.btnRegister).setOnClickListener {
            if (validate()) {
                getFcmToken()
            }
        }
        findViewById<ImageView>(R.id.ivBack).setOnClickListener { v: View? -> finish() }
        // The plain prompt is set first so that span() can append the clickable word after it.
        findViewById<TextView>(R.id.tvPrivacy).text ="Already have an account? "
        span("Login")
    }

    private fun span(text: String) {
        // The span covers the whole word, from 0 to its length. LinkMovementMethod is what lets
        // the TextView pass taps to it. The long-click listener returns true, so a long press is
        // consumed and does nothing.
        val spannable = Spannable.Factory.getInstance().newSpannable(text)
        findViewById<TextView>(R.id.tvPrivacy).movementMethod = LinkMovementMethod.getInstance()
        findViewById<TextView>(R.id.tvPrivacy).setOnLongClickListener { true }
        spannable.setSpan(object : ClickableSpan() {
            override fun updateDrawState(ds: TextPaint) {
                super.updateDrawState(ds)
                // The link is drawn in black with no underline, so it looks like the text around
                // it.
                ds.color = resources
                    .getColor(R.color.black, resources.newTheme())
                ds.isUnderlineText = false
            }

            override fun onClick(v: View) {
                // Only the word "Login" closes the screen; any other text given to span() would be
                // clickable but do nothing.
                if (text.equals("Login")) {
                    finish()
                }
            }
        }, 0, spannable.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        findViewById<TextView>(R.id.tvPrivacy).append(spannable)
    }

    /**
     * Checks run in order and stop at the first failure, so there is only ever one toast: an empty
     * email gives "Enter Email" even if the passwords also differ. Both passwords are compared
     * after trimming, so "abc " matches "abc".
     */
    private fun validate(): Boolean {
        val email = findViewById<EditText>(R.id.etEmail).text.toString().trim()
        if (email.isEmpty()) {
            CommonMethods.showToast(this, "Enter Email")
            return false
        }
        val password = findViewById<EditText>(R.id.etPassword).text.toString().trim()
        if (password.isEmpty()) {
            CommonMethods.showToast(this, "Enter Password")
            return false
        }
        val confirmPassword = findViewById<EditText>(R.id.etConfirmPassword).text.toString().trim()
        if (confirmPassword.isEmpty()) {
            CommonMethods.showToast(this, "Enter confirm password")
            return false
        }
        if (confirmPassword != password) {
            CommonMethods.showToast(this, "Password and confirm password must be same")
            return false
        }
        return true
    }

    private fun getFcmToken() {
        CommonMethods.showProgressDialog(this)
        // The dialog shown above stays open through signUp until its callback closes it; only a
        // failed token request closes it here.
        FirebaseMessaging.getInstance().token.addOnCompleteListener { task ->
            if (task.isSuccessful()) {
                signUp(task.result!!)
            } else {
                CommonMethods.dismissProgressDialog()
                CommonMethods.showToast(this, CommonMethods.NETWORK_ERROR)
            }
        }
    }

    private fun signUp(result: String) {
        val map = HashMap<String, String>()
        // The email is sent trimmed, as validate() checked it; the password as typed.
        map["email"] = findViewById<EditText>(R.id.etEmail).text.toString().trim()
        map["password"] = findViewById<EditText>(R.id.etPassword).text.toString()
        // The device type is always the fixed string "1", and the token is the one just returned
        // by Firebase.
        map["device_type"] = "1"
        map["device_token"] = result
        RestClient.get().signUp(map).enqueue(object : Callback<ProfileResponse?> {
            override fun onResponse(
                call: Call<ProfileResponse?>,
                response: Response<ProfileResponse?>
            ) {
                CommonMethods.dismissProgressDialog()
                try {
                    if (response.isSuccessful() && response.body() != null) {
                        if (response.body()!!.statusCode.equals(200)) {
                            ApplicationGlobal.profile = response.body()!!.data
                            // The returned token becomes the session id, both in memory and in
                            // preferences, alongside the profile saved as JSON.
                            ApplicationGlobal.sessionId = response.body()!!.data.token
                            ApplicationGlobal.prefsManager.setProfile(
                                Gson().toJson(response.body()!!.data))
                            ApplicationGlobal.prefsManager.setSessionId(
                                response.body()!!.data.token)
                            // The screen closes only on success; a server message or error leaves
                            // the form filled in for another try.
                            finish()
                        } else {
                            CommonMethods.showToast(
                                this@RegisterActivity,
                                response.body()!!.message
                            )
                        }
                    } else {
                        CommonMethods.showErrorMessage(
                            this@RegisterActivity,
                            response.errorBody()!!
                        )
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }

            override fun onFailure(call: Call<ProfileResponse?>, t: Throwable) {
                // A network failure closes the dialog and shows the shared NETWORK_ERROR text, the
                // same as a failed token request.
                CommonMethods.dismissProgressDialog()
                CommonMethods.showToast(this@RegisterActivity, CommonMethods.NETWORK_ERROR)
            }
        })
    }
}
