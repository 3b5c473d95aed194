/*
 * Loads the privacy_policy page, its address built by appending that path to Constants.base_url,
 * into the layout's WebView, and the back image only finishes the activity; AccountTest compares
 * the exact address loaded.
 */
package com.syleto.activities

import android.os.Bundle
import android.webkit.WebView
import android.widget.ImageView
import androidx.appcompat.app.AppCompatActivity
import com.syleto.R
import com.syleto.utils.Constants

/**
 * Shows the privacy policy page that the server hosts.
 */
class WebActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_web)
        findViewById<WebView>(R.id.webView).loadUrl(Constants.base_url + "privacy_policy")
        findViewById<ImageView>(R.id.ivBack).setOnClickListener {
            finish()
        }
    }
}
