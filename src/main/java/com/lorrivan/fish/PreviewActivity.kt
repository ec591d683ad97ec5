/*
 * Shows the preview for one lesson: the lesNum extra picks a drawable and an entry of the les_cnt
 * array, and Play passes both the index and that entry as an Int to LesActivity. Depending on the
 * shared adsRegion, it makes a Google or Yandex banner visible and loads it. The other buttons
 * open the apps list or the store page, go back, or share a store link.
 */
package com.lorrivan.fish

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.google.android.gms.ads.AdView
import com.yandex.mobile.ads.AdRequest
import com.yandex.mobile.ads.AdSize

class PreviewActivity : AppCompatActivity() {
    /**
     * Each of these is assigned only in the ad branch matching adsRegion; reading one from the
     * other branch would throw.
     */
    lateinit var mAdView: AdView
    lateinit var yAdView: com.yandex.mobile.ads.AdView
    lateinit var yAdRequest: com.yandex.mobile.ads.AdRequest
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_preview)
        // AdMod
        if (adsRegion == 1) {
            findViewById<AdView>(R.id.adView).visibility = View.VISIBLE
            mAdView = findViewById(R.id.adView)
            val adRequest = com.google.android.gms.ads.AdRequest.Builder().build()
            mAdView.loadAd(adRequest)
        }
        // Ya Ad block
        if (adsRegion == 2) {
            findViewById<com.yandex.mobile.ads.AdView>(R.id.banner_view).visibility = View.VISIBLE
            yAdView = findViewById(R.id.banner_view)
            yAdView.blockId = getString(R.string.ya_banner)
            yAdView.setAdSize(AdSize.BANNER_320x50)
            yAdRequest = com.yandex.mobile.ads.AdRequest.Builder().build()
            yAdView.loadAd(yAdRequest)
        }

        // Defaults to 0 when the extra is missing; it indexes les_cnt directly, so a value past
        // the array's end throws ArrayIndexOutOfBoundsException.
        val lesNum: Int = intent.getIntExtra("lesNum",0)

        // Drawables are numbered from 1: lesNum 2 looks up z_prev3, and getIdentifier returns 0
        // when no such drawable exists.
        findViewById<ImageView>(R.id.imgPrev)
            .setImageResource(
                resources.getIdentifier(
                    "z_prev"+(lesNum+1),
                    "drawable",
                    packageName
                )
            )

        val cntArr= resources.getStringArray(R.array.les_cnt)
        findViewById<TextView>(R.id.txtSteps).text =
            getString(R.string.txt_steps) + " " +
                    cntArr[lesNum]

        findViewById<Button>(R.id.buttonPlay).setOnClickListener {
            val lesson = Intent(this, LesActivity::class.java)
            // The array entry must parse as an integer, or toInt throws when Play is tapped.
            lesson.putExtra("lesCnt",cntArr[lesNum].toInt())
            lesson.putExtra("lesNum",lesNum)

            startActivity(lesson)
        }

        findViewById<ImageButton>(R.id.btApps).setOnClickListener {
            startActivity(Intent(this, AppsActivity::class.java))
        }

        findViewById<ImageButton>(R.id.btStar).setOnClickListener {
            startActivity(
                Intent(Intent.ACTION_VIEW,
                Uri.parse("https://play.google.com/store/apps/details?id="+packageName))
            )
        }

        // Назад
        findViewById<ImageButton>(R.id.btBack).setOnClickListener {
            // Runs the activity's own back handling, so the button acts like the system Back key.
            super.onBackPressed()
        }

        // Рассказать другу
        findViewById<ImageButton>(R.id.btShare).setOnClickListener {
            val share = getString(R.string.share_text) +
                    "\nhttps://play.google.com/store/apps/details?id="+packageName
            // The send intent starts without a chooser, so the system resolves which app receives
            // the text.
            startActivity(
                Intent().apply {
                    action = Intent.ACTION_SEND
                    putExtra(Intent.EXTRA_TEXT, share)
                    type = "text/plain"
                })
        }
    }
}
