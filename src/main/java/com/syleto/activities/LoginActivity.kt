/*
 * Signs a user in with email and password and stores the returned profile and session. The login
 * button runs validate, and getFcmToken then fetches the Firebase messaging token and hands it to
 * signIn. signIn posts the credentials with that token and, on status 200, saves the profile and
 * token before closing. The progress dialog shown in getFcmToken is dismissed by whichever
 * callback ends the chain. The footer text holds a clickable "Register Here" span that opens
 * RegisterActivity, and this screen closes when that activity returns.
 */
package com.syleto.activities

import android.content.Intent
import android.os.Bundle
import android.text.Spannable
import android.text.Spanned
import android.text.TextPaint
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.activity.result.contract.ActivityResultContracts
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

class LoginActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_login)
        // The plain prefix is set first so that span can append the clickable part after it.
        findViewById<TextView>(R.id.tvPrivacy).text = "Don't have an account? "
        span("Register Here")
        findViewById<AppCompatButton>(R.id.btnLogin).setOnClickListener {
            if (validate()) {
                getFcmToken()
            }
        }
        findViewById<ImageView>(R.id.ivBack).setOnClickListener {
            finish()
        }
        findViewById<TextView>(R.id.tvForgotPassword).setOnClickListener {
            startActivity(
                Intent(
                    this,
                    ForgotPasswordActivity::class.java
                )
            )
        }
    }

    /**
     * Checks email, then password, each trimmed, and stops with a toast at the first empty one.
     */
    private fun validate(): Boolean {
        if (findViewById<EditText>(R.id.etEmail).text.trim().isEmpty()) {
            CommonMethods.showToast(this, "Enter Email")
            return false;
        } else if (findViewById<EditText>(R.id.etPassword).text.trim().isEmpty()) {
            CommonMethods.showToast(this, "Enter Password")
            return false;
        }
        return true
    }

    private fun getFcmToken() {
        // The progress dialog opens before the token request. It is dismissed in the sign-in
        // callbacks, or here when the token task fails and signIn does not run.
        CommonMethods.showProgressDialog(this)
        FirebaseMessaging.getInstance().token.addOnCompleteListener {
            if (it.isSuccessful) {
                signIn(it.result)
            } else {
                CommonMethods.dismissProgressDialog()
                CommonMethods.showToast(this, CommonMethods.NETWORK_ERROR)
            }
        }
    }

    private fun signIn(fcm: String) {
        val hashMap = HashMap<String, String>()
        // The email is trimmed before sending, while the password goes as typed, so any spaces
        // around it are kept.
        hashMap.put("email", findViewById<EditText>(R.id.etEmail).text.toString().trim())
        hashMap.put("password", findViewById<EditText>(R.id.etPassword).text.toString())
        hashMap.put("device_type", "1")
        // This token is the result of the Firebase task that completed in getFcmToken.
        hashMap.put("device_token", fcm)
        RestClient.get().signIn(hashMap).enqueue(object : Callback<ProfileResponse?> {
            override fun onResponse(call: Call<ProfileResponse?>, response: Response<ProfileResponse?>) {
                CommonMethods.dismissProgressDialog()
                try {
                    if (response.isSuccessful && response.body() != null) {
                        if (response.body()!!.statusCode == 200) {
                            // The profile and token go to ApplicationGlobal and also to
                            // prefsManager, with the profile serialized to JSON by Gson.
                            ApplicationGlobal.profile = response.body()!!.data
                            ApplicationGlobal.sessionId = response.body()!!.data.token
                            ApplicationGlobal.prefsManager.setProfile(
                                Gson().toJson(
                                    response.body()!!.data
                                )
                            );
                            ApplicationGlobal.prefsManager.setSessionId(response.body()!!.data.token)
                            finish()
                        } else {
                            CommonMethods.showToast(
                                this@LoginActivity,
                                response.body()!!.message
                            );
                        }
                    } else {
                        // A null error body throws at !! and is caught below, leaving the screen
                        // open with no message.
                        CommonMethods.showErrorMessage(
                            this@LoginActivity,
                            response.errorBody()!!
                        )
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }

            override fun onFailure(call: Call<ProfileResponse?>, t: Throwable) {
                CommonMethods.dismissProgressDialog()
                CommonMethods.showToast(this@LoginActivity, CommonMethods.NETWORK_ERROR)
            }

        })
    }

    /**
     * Registered as a property initializer so the launcher exists before the activity starts. Any
     * result from RegisterActivity, including a cancel, closes this screen.
     */
    private val registerLauncher = registerForActivityResult(
        ActivityResultContracts.StartActivityForResult()
    ) {
        finish()

    }

    private fun span(link: String) {
        val sb = Spannable.Factory.getInstance().newSpannable(link)
        findViewById<TextView>(R.id.tvPrivacy).movementMethod = LinkMovementMethod.getInstance()
        // A long press is consumed and does nothing, so only a tap reaches the span.
        findViewById<TextView>(R.id.tvPrivacy).setOnLongClickListener { true }
        val clickableSpan: ClickableSpan = object : ClickableSpan() {
            override fun updateDrawState(ds: TextPaint) {
                super.updateDrawState(ds)
                // The link is drawn in black with no underline, replacing the default link look
                // that super applies.
                ds.color = resources.getColor(R.color.black, resources.newTheme())
                ds.isUnderlineText = false
            }

            override fun onClick(widget: View) {
                // Only the "Register Here" label has an action. Any other link passed to span
                // would be clickable but do nothing.
                when (link) {
                    "Register Here" -> {
                        registerLauncher.launch(
                            Intent(
                                this@LoginActivity,
                                RegisterActivity::class.java
                            ).putExtra("link", 1)
                        )
                    }
                }

            }
        }
        // SPAN_EXCLUSIVE_EXCLUSIVE keeps text inserted at either edge out of the span. The span
        // covers the whole link, for example 13 characters for "Register Here".
        sb.setSpan(clickableSpan, 0, sb.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        findViewById<TextView>(R.id.tvPrivacy).append(sb)

    }
}
