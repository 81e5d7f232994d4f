package com.weltetra.help

import android.media.AudioTrack
import android.os.Looper

import java.time.Duration
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicInteger

import kotlin.math.abs
import kotlin.math.sin

import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.WebSocket
import okhttp3.WebSocketListener

import okio.ByteString
import okio.ByteString.Companion.toByteString

import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadows.ShadowAudioRecord
import org.robolectric.shadows.ShadowAudioTrack

import share.ShareServer

/** The host's part in the tests and the start: the share server stand-in, a mic, a speaker. */
object Host {
    const val CODE = "4711"

    /** One per sandbox, started before Voice first reads BuildConfig.SERVER. */
    val server = ShareServer(listOf(CODE)).also { System.setProperty("help.server", it.url) }

    /** A mic that gives its samples in real time. */
    fun mic() = ShadowAudioRecord.setSourceProvider {
        object : ShadowAudioRecord.AudioRecordSource {
            override fun readInShortArray(a: ShortArray, offset: Int, n: Int, blocking: Boolean): Int {
                Thread.sleep(n / 16L); return n
            }
        }
    }

    /** Runs the main looper, 100 ms of its clock at a time, until [ok] or 10 s have passed. */
    fun until(ok: () -> Boolean): Boolean {
        val end = System.currentTimeMillis() + 10_000
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
            if (ok()) return true
            Thread.sleep(20)
        }
        return false
    }
}

/** The speaker: counts the frames the app writes to its AudioTrack and their peak. */
@Implements(AudioTrack::class)
class Speaker : ShadowAudioTrack() {
    @Implementation
    protected fun native_write_short(data: ShortArray, offset: Int, n: Int, format: Int, blocking: Boolean): Int {
        for (i in offset until offset + n) peak = maxOf(peak, abs(data[i].toInt()))
        frames.incrementAndGet()
        return n
    }

    companion object {
        val frames = AtomicInteger()
        @Volatile var peak = 0
    }
}

/** The helper's audio socket on the share server. */
class Helper(code: String = Host.CODE) : WebSocketListener() {
    val frames = LinkedBlockingQueue<ByteString>()
    val texts = LinkedBlockingQueue<String>()
    val ws: WebSocket = OkHttpClient().newWebSocket(
        Request.Builder().url("${Host.server.url}share/ws?role=guide-audio&code=$code").build(), this)

    override fun onMessage(webSocket: WebSocket, bytes: ByteString) { frames.add(bytes) }
    override fun onMessage(webSocket: WebSocket, text: String) { texts.add(text) }

    /** Says [n] frames of a 300 Hz tone to the app. */
    fun talk(n: Int) {
        val state = Adpcm.State()
        val pcm = ShortArray(640)
        for (f in 0 until n) {
            for (i in pcm.indices) pcm[i] = (sin(2 * Math.PI * 300 * (f * 640 + i) / 16000) * 4000).toInt().toShort()
            val out = ByteArray(328)
            VoiceFrame.header(out, f, false)
            Adpcm.encode(state, pcm, 0, out, VoiceFrame.HEADER)
            ws.send(out.toByteString())
        }
    }

    /** Waits up to 5 s for the text message that [match] accepts. */
    fun heard(match: (String) -> Boolean): Boolean {
        val end = System.currentTimeMillis() + 5_000
        while (System.currentTimeMillis() < end)
            if (texts.poll(100, TimeUnit.MILLISECONDS)?.let(match) == true) return true
        return false
    }
}
