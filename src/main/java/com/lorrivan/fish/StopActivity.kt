/*
 * Shows the stop layout and wires no listeners, so the screen only displays what that layout
 * holds.
 */
package com.lorrivan.fish

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity

// Opened by Play when the status server answers "stop": tells the user the app has been stopped.
class StopActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_stop)
    }
}
