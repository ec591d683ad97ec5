/*
 * Steps through one lesson's pictures. The lesson number and step count come from the intent, and
 * step holds the current step. Both arrow buttons keep step within 1..lesCnt, then showStep
 * redraws the picture and the step caption.
 */
package com.lorrivan.fish

import android.os.Bundle
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity

class LesActivity : AppCompatActivity() {
    var step = 1

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_les)

        // Missing extras give one step of the first lesson.
        val lesCnt: Int = intent.getIntExtra("lesCnt", 1)
        val lesNum: Int = intent.getIntExtra("lesNum", 0)

        // Step k of lesson lesNum+1 is drawable z_less<lesNum+1>_<k>, k from 1 to lesCnt.
        fun showStep() {
            findViewById<ImageView>(R.id.imgStep).setImageResource(
                resources.getIdentifier("z_less" + (lesNum + 1) + "_" + step, "drawable", packageName)
            )
            findViewById<TextView>(R.id.txtStep).text = getString(R.string.txt_step, step, lesCnt)
        }
        // Draws step 1 before any button is pressed.
        showStep()

        findViewById<ImageButton>(R.id.btNext).setOnClickListener {
            // With lesCnt 3, Next pressed at step 3 leaves step at 3 but still redraws.
            if (step < lesCnt) step += 1
            showStep()
        }

        findViewById<ImageButton>(R.id.btPrev).setOnClickListener {
            if (step > 1) step -= 1
            showStep()
        }

        // Назад
        findViewById<ImageButton>(R.id.btBack).setOnClickListener {
            super.onBackPressed()
        }
    }
}
