/*
 * Sends a support message to the server from a simple form. On creation the email field is filled
 * from the global profile, and the submit button only acts once the message box holds non-blank
 * text. Submitting shows a progress dialog and queues a Retrofit support call. Both callbacks
 * dismiss that dialog first. A successful reply shows the server's message and closes the screen;
 * anything else shows an error or a network toast, and the screen stays open.
 */
package com.syleto.activities

import android.os.Bundle
import android.widget.EditText
import android.widget.ImageView

import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.AppCompatButton

import com.syleto.R
import com.syleto.utils.ApplicationGlobal
import com.syleto.utils.CommonMethods
import com.syleto.webservices.Common
import com.syleto.webservices.RestClient

import java.util.HashMap

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class SupportActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_support)

        init()
    }

    private fun init() {
        findViewById<EditText>(R.id.etEmail).setText(ApplicationGlobal.profile!!.email)
        findViewById<AppCompatButton>(R.id.btnSubmit).setOnClickListener {
            // The check trims the text, so a message such as "   " does nothing at all, with no
            // feedback. The text that is sent is still the untrimmed original.
            if(findViewById<EditText>(R.id.etMessage).text.toString().trim() != ""){
                submit()
            }
        }

        findViewById<ImageView>(R.id.ivBack).setOnClickListener {
            finish()
        }
    }

    private fun submit() {
        CommonMethods.showProgressDialog(this)

        // Only the message goes into the request map; the email field's value is not sent.
        val params = HashMap<String,String>()
        params["message"] = findViewById<EditText>(R.id.etMessage).text.toString()

        // enqueue returns at once and runs the call in the background. Retrofit on Android
        // delivers these callbacks on the main thread, so they can touch the UI directly.
        RestClient.get().support(params).enqueue(object : Callback<Common>{
            override fun onResponse(call: Call<Common>, response: Response<Common>) {
                CommonMethods.dismissProgressDialog()

                // Any exception thrown while reading the reply is only logged. An example is a
                // null error body hitting the !! operator. In that case the dialog is already gone
                // and the screen stays open.
                try{
                    if(response.isSuccessful && response.body() != null){
                        CommonMethods.showToast(this@SupportActivity,response.body()!!.message)
                        finish()
                    }else{
                        CommonMethods.showErrorMessage(this@SupportActivity,response.errorBody()!!)
                    }
                }catch (e:Exception){
                    e.printStackTrace()
                }
            }

            // Only transport failures land here, such as no connection or a timeout. HTTP error
            // statuses go through onResponse instead.
            override fun onFailure(call: Call<Common>, t: Throwable) {
                CommonMethods.dismissProgressDialog()
                CommonMethods.showToast(this@SupportActivity, CommonMethods.NETWORK_ERROR)
            }
        })
    }
}
