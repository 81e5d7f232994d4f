/*
 * Drives MainActivity with Robolectric against the share server in Host, with the mic granted, the
 * real-time mic, the Speaker shadow and Voice.testTone set. Each test types the served code,
 * presses Start and joins a Helper on the audio socket. ShareState is one object for the whole
 * process, so close() stops the engine, resets the flags and waits until voice is empty before the
 * next test begins.
 */
package com.weltetra.help

import android.Manifest
import android.os.Looper
import android.view.View
import android.view.ViewGroup

import com.weltetra.help.databinding.ActivityMainBinding

import java.util.concurrent.TimeUnit

import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(shadows = [Speaker::class])
class MainActivityTest {
    private val server = Host.server
    private lateinit var activity: MainActivity
    private var helper: Helper? = null

    private lateinit var b: ActivityMainBinding

    @Before fun open() {
        // Granted before setup, so start() goes straight to begin() without a permission request.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO)
        Host.mic()
        Voice.testTone = true
        activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // The activity's own binding is private, so a second one is bound over the content view's
        // first child.
        b = ActivityMainBinding.bind(activity.findViewById<ViewGroup>(android.R.id.content)!!.getChildAt(0))
    }

    @After fun close() {
        ShareState.voiceEngine?.stop()
        ShareState.update { voiceEngine = null; running = false }
        Host.until { ShareState.voice.isEmpty() }
        helper?.ws?.close(1000, null)
    }

    /** Starts a session with the served code and lets the helper join. */
    private fun session(): Helper {
        b.code.setText(Host.CODE)
        b.start.performClick()
        return Helper().also { helper = it }
    }

    @Test fun talksWithTheHelper() {
        val h = session()
        assertTrue(Host.until { b.status.text.toString() == activity.getString(R.string.sharing) })
        assertEquals(activity.getString(R.string.voice_live), b.voiceStatus.text.toString())
        val frame = h.frames.poll(5, TimeUnit.SECONDS)!!.toByteArray()
        assertEquals(2, VoiceFrame.kind(frame, frame.size))
        // Speaker's counters live in a companion object and carry over between tests, so only
        // growth past this count is checked.
        val before = Speaker.frames.get()
        h.talk(10)
        // The helper's tone peaks at 4000, so a peak above 1000 shows that decoded sound reached
        // the speaker, not silence.
        assertTrue(Host.until { Speaker.frames.get() > before && Speaker.peak > 1000 })
    }

    @Test fun muteStopsTheMicAndUnmuteBringsItBack() {
        val h = session()
        assertTrue(Host.until { ShareState.peerVoice })
        b.mute.performClick()
        assertTrue(h.heard { it.contains("\"mute\"") && it.contains("true") })
        assertTrue(Host.until { b.voiceStatus.text.toString() == activity.getString(R.string.voice_muted) })
        assertEquals(activity.getString(R.string.unmute), b.mute.text.toString())
        // The first pause lets frames already on their way arrive before the queue is cleared;
        // none may follow in the next 400 ms.
        Thread.sleep(200); h.frames.clear()
        Thread.sleep(400)
        assertTrue(h.frames.isEmpty())

        b.mute.performClick()
        assertTrue(h.heard { it.contains("\"mute\"") && it.contains("false") })
        assertTrue(Host.until { b.voiceStatus.text.toString() == activity.getString(R.string.voice_live) })
        assertEquals(activity.getString(R.string.mute), b.mute.text.toString())
        assertTrue(h.frames.poll(5, TimeUnit.SECONDS) != null)
    }

    @Test fun stopEndsTheSession() {
        val h = session()
        assertTrue(Host.until { ShareState.peerVoice })
        b.stop.performClick()
        // Pressing Stop must send the helper exactly this bye message.
        assertTrue(h.heard { it == """{"t":"bye"}""" })
        assertTrue(Host.until { !ShareState.running })
        assertEquals(activity.getString(R.string.stopped), b.status.text.toString())
        assertEquals(View.VISIBLE, b.entry.visibility)
        assertEquals(View.GONE, b.stop.visibility)
        assertNull(ShareState.voiceEngine)
    }

    @Test fun refusesABlankCode() {
        // Compared with the count from before, so the test shows that a blank code never reaches
        // the server; trimming turns the two spaces into an empty code.
        val requests = server.web.requestCount
        b.code.setText("  ")
        b.start.performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(activity.getString(R.string.bad_code), b.status.text.toString())
        assertNull(ShareState.voiceEngine)
        assertEquals(requests, server.web.requestCount)
    }
}
