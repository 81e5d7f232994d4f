/*
 * Takes a code from the entry field, asks for the mic permission if it is missing, then creates a
 * Voice engine and keeps it in ShareState with the running flag. The screen is redrawn by show()
 * from ShareState, after each local action and whenever ShareState calls the listener registered
 * in onCreate. A start either goes straight to begin() or waits for the permission callback, which
 * calls begin() itself.
 */
package com.weltetra.help

import android.Manifest
import android.app.Activity
import android.content.pm.PackageManager
import android.os.Bundle
import android.view.View

import com.weltetra.help.databinding.ActivityMainBinding

/** The main screen: start a voice session with a helper by their code, mute it and stop it. */
class MainActivity : Activity() {

    private lateinit var b: ActivityMainBinding
    private var code = ""                       // the code that waits for the mic answer
    /**
     * Kept as one instance so onDestroy can tell by identity whether ShareState still holds this
     * screen's listener rather than another one.
     */
    private val listener = { show() }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        b = ActivityMainBinding.inflate(layoutInflater)
        setContentView(b.root)
        b.start.setOnClickListener { start() }
        // Only flips the engine's flag; show() isn't called here, so the label and voice status
        // change when show() next runs.
        b.mute.setOnClickListener { ShareState.voiceEngine?.let { it.muted = !it.muted } }
        b.stop.setOnClickListener { stop() }
        ShareState.listener = listener
        show()
    }

    override fun onDestroy() {
        if (ShareState.listener === listener) ShareState.listener = null
        super.onDestroy()
    }

    private fun start() {
        code = b.code.text.toString().trim()
        if (code.isEmpty()) { b.status.setText(R.string.bad_code); return }
        if (checkSelfPermission(Manifest.permission.RECORD_AUDIO) == PackageManager.PERMISSION_GRANTED) {
            begin()
        } else {
            b.status.setText(R.string.press_allow_mic)
            requestPermissions(arrayOf(Manifest.permission.RECORD_AUDIO), 1)
        }
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, results: IntArray) {
        // Without the mic the session still starts, listen-only, and says so until the line opens.
        begin()
        // An empty results array also counts as refused, since firstOrNull then gives null.
        if (results.firstOrNull() != PackageManager.PERMISSION_GRANTED) b.status.setText(R.string.denied)
    }

    private fun begin() {
        // The application context is passed, so the engine held in ShareState keeps no reference
        // to this activity.
        ShareState.voiceEngine = Voice(applicationContext, code).apply { start() }
        ShareState.running = true
        show()
    }

    private fun stop() {
        ShareState.voiceEngine?.stop()
        ShareState.voiceEngine = null
        ShareState.running = false
        show()
        // Set after show(), which leaves the status alone while running is false, so this text
        // stays until the next start.
        b.status.setText(R.string.stopped)
    }

    /** Draws the screen from ShareState. */
    private fun show() = with(ShareState) {
        b.entry.visibility = if (running) View.GONE else View.VISIBLE
        b.stop.visibility = if (running) View.VISIBLE else View.GONE
        b.mute.visibility = b.stop.visibility
        // Example: with voice "on" and peerVoice false, the status reads sharing_waiting and the
        // voice line voice_waiting.
        if (running) b.status.setText(when {
            voice.isEmpty() -> R.string.connecting
            peerVoice -> R.string.sharing
            else -> R.string.sharing_waiting
        })
        b.voiceStatus.setText(when {
            voice.isEmpty() -> R.string.voice_off
            voice == "muted" -> R.string.voice_muted
            peerVoice -> R.string.voice_live
            else -> R.string.voice_waiting
        })
        b.mute.setText(if (voiceEngine?.muted == true) R.string.unmute else R.string.mute)
    }
}
