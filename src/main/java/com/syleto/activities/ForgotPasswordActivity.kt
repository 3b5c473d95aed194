/*
 * Asks the server to start a password reset for the entered email. Submit calls forgotPassword
 * only when the field is non-empty, the callback shows the server's reply, and the back icon
 * closes the screen.
 */
package com.syleto.activities

import android.os.Bundle
import android.widget.EditText
import android.widget.ImageView
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.AppCompatButton
import com.syleto.R
import com.syleto.utils.CommonMethods
import com.syleto.webservices.Common
import com.syleto.webservices.RestClient
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class ForgotPasswordActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_forgot_password)
        findViewById<AppCompatButton>(R.id.btnSubmit).setOnClickListener {
            // The raw text is compared without trimming, so an email made only of spaces passes
            // this check and is sent.
            if (findViewById<EditText>(R.id.etEmail).text.toString() == "") {
                CommonMethods.showToast(this, "Please enter email")
            } else {
                forgotPassword()
            }
        }
        findViewById<ImageView>(R.id.ivBack).setOnClickListener {
            finish()
        }
    }

    private fun forgotPassword() {
        val hashMap = HashMap<String, String>()
        hashMap.put("email", findViewById<EditText>(R.id.etEmail).text.toString())
        RestClient.get().forgotPassword(hashMap).enqueue(object : Callback<Common?> {
            override fun onResponse(call: Call<Common?>, response: Response<Common?>) {
                CommonMethods.dismissProgressDialog()
                try {
                    if (response.isSuccessful && response.body() != null) {
                        // On status 200 finish is called, but the toast below still runs, so the
                        // server's message shows on both success and failure.
                        if (response.body()!!.statusCode == 200) {
                            finish()
                        }
                        CommonMethods.showToast(
                            this@ForgotPasswordActivity,
                            response.body()!!.message
                        );
                    } else {
                        // When the HTTP status is not successful, the error body goes to
                        // showErrorMessage. A null error body throws at !! and lands in the catch,
                        // which only prints it.
                        CommonMethods.showErrorMessage(
                            this@ForgotPasswordActivity,
                            response.errorBody()!!
                        )
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }

            override fun onFailure(call: Call<Common?>, t: Throwable) {
                CommonMethods.dismissProgressDialog()
                CommonMethods.showToast(this@ForgotPasswordActivity, CommonMethods.NETWORK_ERROR)
            }

        })
    }
}
