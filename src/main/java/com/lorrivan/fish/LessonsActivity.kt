/*
 * Builds the lessons menu: a grid of lesson preview images, each opening a preview screen for its
 * lesson, plus optional banner ads, store, share and navigation buttons, and a web view filled
 * with HTML fetched in the background. onCreate does all the setup in one pass: it fills the
 * preview tiles, picks an ad network from adsRegion, attaches click listeners and then starts
 * LoadPageTask. goNextActivity turns a 1-based tile number into the 0-based "lesNum" extra.
 * LoadPageTask downloads the page on a worker thread and passes the text to onPostExecute, which
 * shows it unless the fetch returned the "0" failure marker.
 */
package com.lorrivan.fish

import android.content.Intent
import android.graphics.Color
import android.net.Uri
import android.os.AsyncTask
import android.os.Bundle
import android.view.View
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.ScrollView
import androidx.appcompat.app.AppCompatActivity
import com.google.android.gms.ads.AdView
import com.yandex.mobile.ads.AdRequest
import com.yandex.mobile.ads.AdSize
import java.io.BufferedInputStream
import java.io.BufferedReader
import java.io.IOException
import java.io.InputStreamReader
import java.net.HttpURLConnection
import java.net.URL
import java.util.Locale

class LessonsActivity : AppCompatActivity() {
    /**
     * Assigned only in the adsRegion == 1 branch, so as a lateinit property it throws
     * UninitializedPropertyAccessException if read in any other case.
     */
    lateinit var mAdView : AdView
    /**
     * These four Yandex properties are assigned only in the adsRegion == 2 branch of onCreate.
     */
    lateinit var yAdView: com.yandex.mobile.ads.AdView
    lateinit var yAdRequest: AdRequest
    lateinit var yAdView2: com.yandex.mobile.ads.AdView
    lateinit var yAdRequest2: AdRequest

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_lessons)

        // Set preview images to lessons layout
        val res = resources
        // Only the array's length is used; the loop ignores each name and counts n from 1. For
        // example, three entries reveal lsn1, lsn2 and lsn3 and give them the drawables
        // z_grid_less1, z_grid_less2 and z_grid_less3.
        val lessons = res.getStringArray(R.array.les_cnt)
        var n = 1
        for (name in lessons) {
            val resID = res.getIdentifier("lsn$n", "id", packageName)
            val ivLesson = findViewById<ImageView>(resID)
            val previewID = res.getIdentifier("z_grid_less$n", "drawable", packageName)
            ivLesson.setImageResource(previewID)
            ivLesson.visibility = View.VISIBLE
            n += 1
        }

        //--- Banner AdMob
        if (adsRegion == 1) {
            // The banner view is made visible first, then a plain AdMob request is loaded into it.
            findViewById<AdView>(R.id.adView).visibility = View.VISIBLE

            // Banner ad
            mAdView = findViewById(R.id.adView)
            val adRequest = com.google.android.gms.ads.AdRequest.Builder().build()
            mAdView.loadAd(adRequest)
        }
        //--- Banner Yandex Ads
        if (adsRegion == 2) {
            // Two Yandex banners are shown: a 320x50 strip and a 300x250 block, each with its own
            // block id read from string resources and its own request.
            findViewById<com.yandex.mobile.ads.AdView>(R.id.banner_view).visibility = View.VISIBLE
            yAdView = findViewById(R.id.banner_view)
            yAdView.setBlockId(getString(R.string.ya_banner))
            yAdView.setAdSize(AdSize.BANNER_320x50)
            yAdRequest = AdRequest.Builder()
                .build()
            yAdView.loadAd(yAdRequest)

            findViewById<com.yandex.mobile.ads.AdView>(R.id.banner_big).visibility = View.VISIBLE
            yAdView2 = findViewById(R.id.banner_big)
            yAdView2.setBlockId(getString(R.string.ya_banner_big))
            yAdView2.setAdSize(AdSize.BANNER_300x250)
            yAdRequest2 = AdRequest.Builder()
                .build()
            yAdView2.loadAd(yAdRequest2)
        }

        // Open the selected lesson
        findViewById<ImageView>(R.id.lsn1).setOnClickListener { goNextActivity(1) }
        // Listeners are attached to all thirty tile ids, whatever the array length. Each passes
        // its 1-based tile number, and goNextActivity converts it to 0-based.
        findViewById<ImageView>(R.id.lsn2).setOnClickListener { goNextActivity(2) }
        findViewById<ImageView>(R.id.lsn3).setOnClickListener { goNextActivity(3) }
        findViewById<ImageView>(R.id.lsn4).setOnClickListener { goNextActivity(4) }
        findViewById<ImageView>(R.id.lsn5).setOnClickListener { goNextActivity(5) }
        findViewById<ImageView>(R.id.lsn6).setOnClickListener { goNextActivity(6) }
        findViewById<ImageView>(R.id.lsn7).setOnClickListener { goNextActivity(7) }
        findViewById<ImageView>(R.id.lsn8).setOnClickListener { goNextActivity(8) }
        findViewById<ImageView>(R.id.lsn9).setOnClickListener { goNextActivity(9) }
        findViewById<ImageView>(R.id.lsn10).setOnClickListener { goNextActivity(10) }
        findViewById<ImageView>(R.id.lsn11).setOnClickListener { goNextActivity(11) }
        findViewById<ImageView>(R.id.lsn12).setOnClickListener { goNextActivity(12) }
        findViewById<ImageView>(R.id.lsn13).setOnClickListener { goNextActivity(13) }
        findViewById<ImageView>(R.id.lsn14).setOnClickListener { goNextActivity(14) }
        findViewById<ImageView>(R.id.lsn15).setOnClickListener { goNextActivity(15) }
        findViewById<ImageView>(R.id.lsn16).setOnClickListener { goNextActivity(16) }
        findViewById<ImageView>(R.id.lsn17).setOnClickListener { goNextActivity(17) }
        findViewById<ImageView>(R.id.lsn18).setOnClickListener { goNextActivity(18) }
        findViewById<ImageView>(R.id.lsn19).setOnClickListener { goNextActivity(19) }
        findViewById<ImageView>(R.id.lsn20).setOnClickListener { goNextActivity(20) }
        findViewById<ImageView>(R.id.lsn21).setOnClickListener { goNextActivity(21) }
        findViewById<ImageView>(R.id.lsn22).setOnClickListener { goNextActivity(22) }
        findViewById<ImageView>(R.id.lsn23).setOnClickListener { goNextActivity(23) }
        findViewById<ImageView>(R.id.lsn24).setOnClickListener { goNextActivity(24) }
        findViewById<ImageView>(R.id.lsn25).setOnClickListener { goNextActivity(25) }
        findViewById<ImageView>(R.id.lsn26).setOnClickListener { goNextActivity(26) }
        findViewById<ImageView>(R.id.lsn27).setOnClickListener { goNextActivity(27) }
        findViewById<ImageView>(R.id.lsn28).setOnClickListener { goNextActivity(28) }
        findViewById<ImageView>(R.id.lsn29).setOnClickListener { goNextActivity(29) }
        findViewById<ImageView>(R.id.lsn30).setOnClickListener { goNextActivity(30) }

        val btnApps = findViewById<ImageButton>(R.id.btApps)
        btnApps.setOnClickListener {
            val intent = Intent(this, AppsActivity ::class.java)
            startActivity(intent)
        }

        val btnStar = findViewById<ImageButton>(R.id.btStar)
        btnStar.setOnClickListener {
            // Both star buttons open the same store page, whose URL is built from this app's
            // packageName.
            val intent = Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=$packageName"))
            startActivity(intent)
        }
        val btnBtmStar = findViewById<ImageButton>(R.id.btBtmStar)
        btnBtmStar.setOnClickListener {
            val intent = Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=$packageName"))
            startActivity(intent)
        }
        val btnBack = findViewById<ImageButton>(R.id.btBack)
        btnBack.setOnClickListener {
            // Called from inside the lambda, this runs the activity superclass's back handling, so
            // any override of onBackPressed in this class is not used.
            super.onBackPressed()
        }
        val btnShare = findViewById<ImageButton>(R.id.btShare)
        btnShare.setOnClickListener {
            val shareBody = getString(R.string.share_text)
            // The shared text is the share_text string, a newline, then the store link. It is sent
            // as a text/plain ACTION_SEND intent without a chooser.
            val link = "https://play.google.com/store/apps/details?id=" + packageName
            val intent = Intent()
            intent.action = Intent.ACTION_SEND
            intent.putExtra(Intent.EXTRA_TEXT, shareBody +"\n"+ link)
            intent.type = "text/plain"
            startActivity(intent)
        }

        val btnTop = findViewById<ImageButton>(R.id.btBtmGoTop)
        btnTop.setOnClickListener {
            val scrollView = findViewById<ScrollView>(R.id.ScrollView1)
            // FOCUS_UP makes fullScroll move the ScrollView to its very top.
            scrollView.fullScroll(View.FOCUS_UP)
        }
        //Webview - load page call
        val myWebView = findViewById<WebView>(R.id.webView)
        myWebView.isVerticalScrollBarEnabled = false
        myWebView.isHorizontalScrollBarEnabled = false
        myWebView.settings.setSupportZoom(false)
        myWebView.setBackgroundColor(Color.TRANSPARENT)
        // Setting any WebViewClient, even an empty one, makes link clicks load inside this WebView
        // instead of being passed to another app.
        myWebView.webViewClient = object : WebViewClient() {}
        val locale = Locale.getDefault().language
        // Only the language code of the default locale is sent, for example "en", not the country
        // part.
        val pageURL = "https://apps2.promo.example/apps2/promo_apps.php?app=$packageName&language=$locale"
        // execute runs doInBackground on a worker thread; onPostExecute then receives its string
        // on the UI thread.
        LoadPageTask(myWebView, pageURL).execute()
    }
    fun goNextActivity(ls: Int) {
        val intent = Intent(this, PreviewActivity ::class.java)
        // The 1-based tile number becomes a 0-based index, so tile 1 sends lesNum 0 and tile 30
        // sends lesNum 29.
        intent.putExtra("lesNum", ls-1)
        startActivity(intent)
    }
    //--- Webview call
    class LoadPageTask(val myWebView: WebView, val pageUrl: String) : AsyncTask<Unit, Unit, String>() {

        /**
         * Returns the page text, or "0" as a failure marker. "0" comes back for a non-200
         * response, for any exception while reading the body, and for an IOException while opening
         * the connection or reading the response code. Both the success path and the non-200 path
         * disconnect the connection.
         */
        override fun doInBackground(vararg params: Unit?): String? {
            try {
                val url = URL(pageUrl)
                val urlConnection = url.openConnection() as HttpURLConnection
                if (urlConnection.responseCode == HttpURLConnection.HTTP_OK) {
                    return try {
                        val responseBody = BufferedInputStream(urlConnection.inputStream)
                        readStream(responseBody)
                    } catch (e: Exception) {
                        e.printStackTrace()
                        "0"
                    } finally {
                        urlConnection.disconnect()
                    }
                } else {
                    urlConnection.disconnect()
                    return "0"
                }
            } catch (ex: IOException) {
                return "0"
            }

        }

        @Throws(IOException::class)
        fun readStream(inputStream: BufferedInputStream): String {

            // The bytes are decoded with the platform default charset. forEachLine drops line
            // terminators and closes the reader when it finishes, so lines are joined with no
            // separator: "<p>\nHi" becomes "<p>Hi".
            val br = BufferedReader(InputStreamReader(inputStream))
            val sb = StringBuilder()
            br.forEachLine {
                sb.append(it)
            }
            return sb.toString()
        }

        override fun onPostExecute(result: String?) {
            super.onPostExecute(result)
            // doInBackground always returns a string, so the check against "0" tells a failed
            // fetch from real content.
            val res = result.toString()
            if (res != "0") {
                // The HTML is loaded as UTF-8 text with no base URL. If the fetch failed, the
                // WebView is left as it was.
                myWebView.loadDataWithBaseURL(null, res, "text/html", "UTF-8", null)
            }
        }

    }
}
