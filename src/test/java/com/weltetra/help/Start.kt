/*
 * Unlike the tests, it doesn't grant the mic up front, so pressing Start first shows the mic
 * request; the grant and the Allow answer are then delivered by hand. Every Host.until result is
 * ignored, so a step that times out after 10 s still prints its screen line and the run goes on.
 */
package com.weltetra.help

import android.Manifest
import android.app.Activity
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.Canvas
import android.view.ViewGroup

import java.io.File

import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode

import com.weltetra.help.databinding.ActivityMainBinding

/**
 * The start, not a test (`mvn -q test -Dtest=Start`): the host's part in a session. It serves
 * code 4711 on loopback, opens the app from its launcher intent, types the code, presses Start
 * and Allow, lets a helper join and talk, then prints the screen and saves it to target/screen.png.
 */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [Speaker::class])
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class Start {
    @Test fun start() {
        println("share server stand-in at ${Host.server.url}, code ${Host.CODE}")
        Host.mic()
        Voice.testTone = true
        val app = RuntimeEnvironment.getApplication()
        // The activity class is taken from the launcher intent, so whatever the manifest launches
        // is what runs.
        val launch = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        val activity = Robolectric.buildActivity(
            Class.forName(launch.component!!.className).asSubclass(Activity::class.java), launch).setup().get()
        val b = ActivityMainBinding.bind(activity.findViewById<ViewGroup>(android.R.id.content)!!.getChildAt(0))
        // Prints status, voice line, mute label and whether the entry is shown, after each step.
        fun screen(what: String) = println("$what: status '${b.status.text}', voice '${b.voiceStatus.text}'" +
            ", mute button '${b.mute.text}', entry shown ${b.entry.isShown}")

        b.code.setText(Host.CODE)
        b.start.performClick()
        screen("Start pressed")
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO)
        // Robolectric shows no permission dialog, so the callback is called directly with a
        // granted result.
        activity.onRequestPermissionsResult(1, arrayOf(Manifest.permission.RECORD_AUDIO),
            intArrayOf(PackageManager.PERMISSION_GRANTED))
        screen("Allow pressed")
        Host.until { ShareState.voice.isNotEmpty() }
        screen("line open")

        val helper = Helper()
        Host.until { ShareState.peerVoice }
        helper.talk(25)
        // Waits until at least 10 of the 25 frames sent have reached the Speaker shadow.
        Host.until { Speaker.frames.get() >= 10 }
        screen("helper on")
        println("the helper heard ${helper.frames.size} frames; the app played ${Speaker.frames.get()} frames")

        val root = activity.window.decorView
        // The decor view is drawn at its laid-out size into a bitmap, which is then written as a
        // PNG at full quality.
        val shot = Bitmap.createBitmap(root.width, root.height, Bitmap.Config.ARGB_8888)
        root.draw(Canvas(shot))
        File("target/screen.png").outputStream().use { shot.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("screen saved to target/screen.png")

        // Stops the app first, then closes the helper socket, then waits for the line to drop
        // before the last screen line.
        b.stop.performClick()
        helper.ws.close(1000, null)
        Host.until { ShareState.voice.isEmpty() }
        screen("Stop pressed")
        Host.server.web.shutdown()
    }
}
