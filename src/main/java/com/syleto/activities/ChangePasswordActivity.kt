/*
 * Lets a signed-in user change their password. The submit button runs validate, and only when it
 * passes does changePassword post the old and new values through RestClient. The response callback
 * closes the screen when the body's status code is 200. Otherwise it shows the server's message or
 * error body. The back icon closes the screen without sending anything.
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

class ChangePasswordActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_change_password)
        findViewById<AppCompatButton>(R.id.btnSubmit).setOnClickListener {
            if (validate()) {
                changePassword()
            }
        }
        findViewById<ImageView>(R.id.ivBack).setOnClickListener {
            finish()
        }
    }

    /**
     * Checks the fields in order and stops at the first problem, so each tap shows at most one
     * toast. Text is trimmed before each check, so a field holding only spaces counts as empty,
     * and "abc " matches "abc" in the confirm comparison.
     */
    private fun validate(): Boolean {
        if (findViewById<EditText>(R.id.etOldPassword).text.trim().isEmpty()) {
            CommonMethods.showToast(this, "Enter old password")
            return false
        } else if (findViewById<EditText>(R.id.etNewPassword).text.trim().isEmpty()) {
            CommonMethods.showToast(this, "Enter new password")
            return false
        } else if (findViewById<EditText>(R.id.etConfirmPassword).text.trim().isEmpty()) {
            CommonMethods.showToast(this, "Enter confirm password")
            return false
        } else if (findViewById<EditText>(R.id.etConfirmPassword).text.trim() != findViewById<EditText>(
                R.id.etNewPassword
            ).text.trim()) {
            CommonMethods.showToast(this, "New password and confirm password must be same")
            return false
        }
        return true
    }

    /**
     * Sends the old and new password as typed, without trimming. The confirm field is not sent,
     * because validate has already matched it to the new one.
     */
    private fun changePassword() {
        val hashMap = HashMap<String, String>()
        hashMap.put("old_password", findViewById<EditText>(R.id.etOldPassword).text.toString())
        hashMap.put("new_password", findViewById<EditText>(R.id.etNewPassword).text.toString())
        RestClient.get().changePassword(hashMap).enqueue(object : Callback<Common?> {
            override fun onResponse(call: Call<Common?>, response: Response<Common?>) {
                CommonMethods.dismissProgressDialog()
                // Any exception while handling the reply is caught and only printed, leaving the
                // screen open with no message. This includes a null error body hitting the !!
                // below.
                try {
                    if (response.isSuccessful && response.body() != null) {
                        // A successful HTTP reply can still carry a failing statusCode in its
                        // body, and only 200 closes the screen.
                        if (response.body()!!.statusCode == 200) {
                            finish()
                        } else {
                            CommonMethods.showToast(
                                this@ChangePasswordActivity,
                                response.body()!!.message
                            );
                        }
                    } else {
                        CommonMethods.showErrorMessage(
                            this@ChangePasswordActivity,
                            response.errorBody()!!
                        )
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }

            override fun onFailure(call: Call<Common?>, t: Throwable) {
                CommonMethods.dismissProgressDialog()
                CommonMethods.showToast(this@ChangePasswordActivity, CommonMethods.NETWORK_ERROR)
            }

        })
    }
}
