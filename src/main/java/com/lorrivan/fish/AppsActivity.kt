/*
 * Shows a web page in the layout's WebView. The address joins the package name with the device's
 * language code, and fetching it is left to LessonsActivity.LoadPageTask with this view. The back
 * button ends the screen.
 */
package com.lorrivan.fish

import android.os.Bundle
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.ImageButton
import androidx.appcompat.app.AppCompatActivity
import java.util.Locale

// The maker's other apps: the promo page, as LessonsActivity loads it.
class AppsActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_apps)

        val myWebView = findViewById<WebView>(R.id.webView)
        // An empty client keeps followed links inside this view rather than opening a browser.
        myWebView.webViewClient = object : WebViewClient() {}
        val locale = Locale.getDefault().language
        val pageURL = "https://apps2.promo.example/apps2/promo_apps.php?app=$packageName&language=$locale"
        LessonsActivity.LoadPageTask(myWebView, pageURL).execute()

        // Назад
        findViewById<ImageButton>(R.id.btBack).setOnClickListener {
            super.onBackPressed()
        }
    }
}
