/*
 * Robolectric tests that open each screen, click its views, and check what it shows or which
 * intent it starts. MakerServers answers the status and promo requests on local ports, and the
 * answers arrive on background threads. Tests share MakerServers.APPS and the top-level adsRegion
 * and adsCounter, so a test that changes the table puts it back in a finally block. Answers are
 * awaited by polling the main looper, and each started screen is read back as the next started
 * intent.
 */
package com.lorrivan.fish

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.ImageView
import android.widget.ScrollView
import android.widget.TextView
import androidx.test.platform.app.InstrumentationRegistry
import com.yandex.mobile.ads.AdView
import java.time.Duration
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import stubs.MakerServers

@RunWith(RobolectricTestRunner::class)
class AppTest {
    private val app = RuntimeEnvironment.getApplication()
    private val store = "https://play.google.com/store/apps/details?id=com.lorrivan.fish"

    /**
     * start returns at once after its first call, so the servers and their table live across all
     * tests.
     */
    @Before
    fun startServers() = MakerServers.start()

    /**
     * setup() takes the activity through create, start and resume, so listeners and views are
     * ready when it returns.
     */
    private fun <T : Activity> open(screen: Class<T>, extras: Intent = Intent()): T =
        Robolectric.buildActivity(screen, Intent(app, screen).putExtras(extras)).setup().get()

    private fun Activity.click(id: Int) = findViewById<View>(id).performClick()

    /**
     * Each call takes one started intent off the queue and gives null when none is left.
     */
    private fun Activity.next() = shadowOf(this).nextStartedActivity

    /**
     * Gives 0 for a name with no resource, and such a 0 then fails the equality checks.
     */
    private fun id(name: String, type: String) = app.resources.getIdentifier(name, type, app.packageName)

    /**
     * This is the resource id the shown drawable was made from, compared against ids looked up by
     * name.
     */
    private fun shown(view: ImageView) = shadowOf(view.drawable).createdFromResId

    /**
     * This stays null until the view has been given data through loadDataWithBaseURL.
     */
    private fun page(view: WebView) = shadowOf(view).lastLoadDataWithBaseURL?.data

    // The answers come from real background threads.
    private fun await(done: () -> Boolean) {
        // 200 rounds of 50 ms allow about ten seconds. Each round first runs the main-looper work
        // that the background threads have posted.
        for (i in 1..200) {
            shadowOf(Looper.getMainLooper()).idle()
            if (done()) return
            Thread.sleep(50)
        }
        throw AssertionError("no answer from the server")
    }

    private fun status(word: String): MainActivity {
        // Index 1 of an app's row is its status word. The app must be in the table, or !! throws.
        MakerServers.APPS[app.packageName]!![1] = word
        val main = open(MainActivity::class.java)
        await { main.findViewById<TextView>(R.id.ckApp).text == word }
        return main
    }

    // Also the README's start command
    @Test
    fun start() {
        // Both start from values that the start-up path must change: region -1 must become 1, and
        // counter 5 must fall to 0.
        adsRegion = -1
        adsCounter = 5
        status("ok")
        assertEquals(1, adsRegion)
        assertEquals(0, adsCounter)
    }

    @Test
    fun playOpensLessonsUnlessStopped() {
        // With "ok", play opens the lessons grid. With "stop", play opens StopActivity instead.
        status("ok").let { it.click(R.id.buttonPlay); assertEquals(LessonsActivity::class.java.name, it.next().component!!.className) }
        try {
            status("stop").let { it.click(R.id.buttonPlay); assertEquals(StopActivity::class.java.name, it.next().component!!.className) }
        } finally {
            // Later tests expect "ok", so the word is restored even when an assertion fails.
            MakerServers.APPS[app.packageName]!![1] = "ok"
        }
    }

    @Test
    fun unknownAppGetsErrorAndNoPage() {
        // With the row removed, both servers answer 404 for this package, and the row is kept to
        // be put back.
        val data = MakerServers.APPS.remove(app.packageName)!!
        try {
            // One task runs at a time, so the lessons' answer lands before the status.
            val lessons = open(LessonsActivity::class.java)
            val ckApp = open(MainActivity::class.java).findViewById<TextView>(R.id.ckApp)
            await { ckApp.text.contains("Error connect") }
            assertNull(page(lessons.findViewById(R.id.webView)))
        } finally {
            MakerServers.APPS[app.packageName] = data
        }
    }

    @Test
    fun promoPageListsOtherApps() {
        for (screen in listOf(LessonsActivity::class.java, AppsActivity::class.java)) {
            val view = open(screen).findViewById<WebView>(R.id.webView)
            // The own-package check ends in a quote, so only this exact id matches and a longer
            // package name would not.
            await { page(view) != null }
            assertTrue(page(view)!!.contains("id=com.lorrivan.birds\">Drawing birds<"))
            assertFalse(page(view)!!.contains("id=com.lorrivan.fish\""))
        }
    }

    @Test
    fun menuButtons() {
        val main = open(MainActivity::class.java)
        main.click(R.id.btExit)
        assertTrue(main.isFinishing)
        val stars = listOf(R.id.btStar, R.id.btBtmStar)
        // Every screen is checked for the apps button, but stars only where that screen has them;
        // share is checked only on the lessons and preview screens.
        for (screen in listOf(main, open(LessonsActivity::class.java), open(PreviewActivity::class.java))) {
            screen.click(R.id.btApps)
            assertEquals(AppsActivity::class.java.name, screen.next().component!!.className)
            for (star in stars.filter { screen.findViewById<View>(it) != null }) {
                screen.click(star)
                assertEquals(Intent.ACTION_VIEW to store, screen.next().let { it.action to it.dataString })
            }
            if (screen == main) continue
            screen.click(R.id.btShare)
            val share = screen.next()
            assertEquals(Intent.ACTION_SEND to "text/plain", share.action to share.type)
            // The shared text is share_text, a newline, then the store link.
            assertEquals(app.getString(R.string.share_text) + "\n" + store, share.getStringExtra(Intent.EXTRA_TEXT))
        }
        // The same extras go to every screen, and LesActivity reads lesCnt from them.
        val les = Intent().putExtra("lesCnt", 3)
        for (screen in listOf(LessonsActivity::class.java, PreviewActivity::class.java, AppsActivity::class.java, LesActivity::class.java)) {
            val activity = open(screen, les)
            activity.click(R.id.btBack)
            // simpleName is the failure message, naming the screen whose back button did not
            // finish it.
            assertTrue(screen.simpleName, activity.isFinishing)
        }
    }

    @Test
    fun gridShowsEachLessonAndOpensItsPreview() {
        val lessons = open(LessonsActivity::class.java)
        // The lesson count is the length of les_cnt. Lesson n has view lsn<n> and drawable
        // z_grid_less<n>, and opens its preview with the zero-based lesNum, so n=1 sends 0.
        for (n in 1..app.resources.getStringArray(R.array.les_cnt).size) {
            val view = lessons.findViewById<ImageView>(id("lsn$n", "id"))
            assertEquals(View.VISIBLE, view.visibility)
            assertEquals(id("z_grid_less$n", "drawable"), shown(view))
            view.performClick()
            assertEquals(n - 1, lessons.next().getIntExtra("lesNum", -1))
        }
    }

    @Test
    fun topScrollsBack() {
        // As on a phone: a tap puts the screen in touch mode.
        InstrumentationRegistry.getInstrumentation().setInTouchMode(true)
        val lessons = open(LessonsActivity::class.java)
        val scroll = lessons.findViewById<ScrollView>(R.id.ScrollView1)
        scroll.scrollTo(0, 400)
        lessons.click(R.id.btBtmGoTop)
        // Advances the main looper by a second so the delayed work the click posted runs before
        // scrollY is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        assertEquals(0, scroll.scrollY)
    }

    @Test
    fun bannersFollowAdsRegion() {
        // Region 1 must show only adView. Region 2 must show only the two banners, with block ids
        // from the strings. Region 0 shows neither, and any banner with no block id set reads
        // null.
        for (region in 0..2) {
            adsRegion = region
            val lessons = open(LessonsActivity::class.java)
            for (screen in listOf(lessons, open(PreviewActivity::class.java))) {
                assertEquals(region == 1, screen.findViewById<View>(R.id.adView).isShown)
                val banner = screen.findViewById<AdView>(R.id.banner_view)
                assertEquals(if (region == 2) app.getString(R.string.ya_banner) else null, banner.blockId)
                assertEquals(region == 2, banner.isShown)
            }
            // The big banner is checked on the lessons screen only.
            val big = lessons.findViewById<AdView>(R.id.banner_big)
            assertEquals(if (region == 2) app.getString(R.string.ya_banner_big) else null, big.blockId)
            assertEquals(region == 2, big.isShown)
        }
    }

    @Test
    fun previewShowsLessonAndPlaysIt() {
        // lesNum 4 is the fifth lesson, so its preview is z_prev5 and its count is les_cnt[4].
        val preview = open(PreviewActivity::class.java, Intent().putExtra("lesNum", 4))
        assertEquals(id("z_prev5", "drawable"), shown(preview.findViewById(R.id.imgPrev)))
        val count = app.resources.getStringArray(R.array.les_cnt)[4]
        assertEquals(app.getString(R.string.txt_steps) + " " + count, preview.findViewById<TextView>(R.id.txtSteps).text)
        preview.click(R.id.buttonPlay)
        val play = preview.next()
        assertEquals(LesActivity::class.java.name, play.component!!.className)
        assertEquals(count.toInt() to 4, play.getIntExtra("lesCnt", -1) to play.getIntExtra("lesNum", -1))
    }

    @Test
    fun lessonStepsStayWithinCount() {
        val les = open(LesActivity::class.java, Intent().putExtra("lesCnt", 3).putExtra("lesNum", 4))
        // Pairs of button and expected step, where 0 means no click. From 1, Prev stays at 1, Next
        // goes to 2 then 3, Next stays at 3, and Prev goes to 2. Every step uses drawable
        // z_less5_k.
        for ((button, k) in listOf(0 to 1, R.id.btPrev to 1, R.id.btNext to 2, R.id.btNext to 3, R.id.btNext to 3, R.id.btPrev to 2)) {
            if (button != 0) les.click(button)
            assertEquals(id("z_less5_$k", "drawable"), shown(les.findViewById(R.id.imgStep)))
            assertEquals(app.getString(R.string.txt_step, k, 3), les.findViewById<TextView>(R.id.txtStep).text.toString())
        }
    }

    @Test
    fun stopScreenTellsAppStopped() {
        // The first child of android.R.id.content is the root of the stop layout, which is
        // expected to be a TextView.
        val text = open(StopActivity::class.java).findViewById<ViewGroup>(android.R.id.content).getChildAt(0) as TextView
        assertEquals(app.getString(R.string.txt_stop), text.text.toString())
    }
}
