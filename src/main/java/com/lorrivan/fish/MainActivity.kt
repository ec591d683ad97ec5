/*
 * Builds the start screen: it reads the ad region from resources into the shared adsRegion and
 * starts a background status request whose reply text lands in the ckApp view. The Play button
 * reads that view, so the server reply decides between the lessons and the stop screen. The other
 * buttons open the apps list, finish every activity of the app's affinity, or open the store page.
 */
package com.lorrivan.fish

import android.content.Intent
import android.net.Uri
import android.os.AsyncTask
import android.os.Bundle
import android.widget.Button
import android.widget.ImageButton
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import java.io.BufferedInputStream
import java.io.BufferedReader
import java.io.IOException
import java.io.InputStreamReader
import java.net.HttpURLConnection
import java.net.URL

// Set at start by MainActivity; LessonsActivity and PreviewActivity read adsRegion.
var adsRegion = 0
/**
 * Zeroed in MainActivity.onCreate, so it restarts from 0 each time that screen is created.
 */
var adsCounter = 0

class MainActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)

        adsCounter = 0
        // The resource must hold an integer string or toInt throws; PreviewActivity loads a Google
        // banner for 1, a Yandex banner for 2 and no banner for any other value.
        adsRegion = getString(R.string.ads_region).toInt()

        val checkUrl = "http://status.example/apps2/check_app.php?app=$packageName"
        val ckApp: TextView = findViewById(R.id.ckApp)

        // Until onPostExecute sets the reply, ckApp keeps its layout text, so a tap before the
        // reply arrives compares against that text instead.
        CheckAppTask(ckApp, checkUrl).execute()
        // Если сервер ответил "stop", вместо уроков открывается StopActivity
        findViewById<Button>(R.id.buttonPlay).setOnClickListener {
            var next = Intent(this, LessonsActivity::class.java)
            // readStream drops line breaks, so a reply of stop plus a trailing newline still
            // matches here.
            if (ckApp.text=="stop") {
                next = Intent(this, StopActivity::class.java)
            }

            startActivity(next)
        }

        // Меню
        findViewById<ImageButton>(R.id.btApps).setOnClickListener {
            startActivity(Intent(this, AppsActivity::class.java))
        }

        findViewById<ImageButton>(R.id.btExit).setOnClickListener {
            finishAffinity()
        }

        findViewById<ImageButton>(R.id.btStar).setOnClickListener {
            startActivity(Intent(Intent.ACTION_VIEW,Uri.parse("https://play.google.com/store/apps/details?id="+packageName)))
        }
    }

    // Загружает статус приложения с сервера и выводит его в appStat
    @Suppress("DEPRECATION")
    class CheckAppTask(val appStat: TextView,
                       val pageUrl: String):
        AsyncTask<Unit, Unit, String>() {

        /**
         * Returns the body on HTTP 200, an HTML error notice for other codes or read failures, and
         * an internet notice when connecting throws IOException.
         */
        override fun doInBackground(vararg params: Unit): String? {
            return try {
                val connection = URL(pageUrl).openConnection() as HttpURLConnection
                if (connection.responseCode == HttpURLConnection.HTTP_OK) {
                    try {
                        val inStream = BufferedInputStream(connection.inputStream)
                        readStream(inStream)
                    } catch (e: Exception) {
                        e.printStackTrace()
                        "<h1 align=\"center\"><br><br>Error connect</h1>"
                    } finally {
                        connection.disconnect()
                    }
                } else {
                    connection.disconnect()
                    "<h1 align=\"center\"><br><br>Error connect</h1>"
                }
            } catch (e: IOException) {
                "<h1 align=\"center\"><br><br>Turn on the internet</h1>"
            }
        }

        fun readStream(inputStream: BufferedInputStream): String {
            val bufferedReader = BufferedReader(InputStreamReader(inputStream))
            val stringBuilder = StringBuilder()
            // Lines are joined with no separator: a body with lines a and b becomes ab.
            bufferedReader.forEachLine {
                stringBuilder.append(it)
            }
            return stringBuilder.toString()
        }

        override fun onPostExecute(result: String?) {
            super.onPostExecute(result)
            appStat.text = result.toString()

        }
    }
}
