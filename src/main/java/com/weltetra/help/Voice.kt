package com.weltetra.help

import android.Manifest
import android.annotation.SuppressLint
import android.content.Context
import android.content.pm.PackageManager
import android.media.AudioAttributes
import android.media.AudioDeviceInfo
import android.media.AudioFocusRequest
import android.media.AudioFormat
import android.media.AudioManager
import android.media.AudioRecord
import android.media.AudioTrack
import android.media.MediaRecorder
import android.media.audiofx.AcousticEchoCanceler
import android.media.audiofx.NoiseSuppressor
import android.os.Handler
import android.os.Looper
import android.os.SystemClock
import android.util.Log

import androidx.core.content.ContextCompat

import java.util.concurrent.ArrayBlockingQueue
import java.util.concurrent.TimeUnit

import kotlin.math.abs
import kotlin.math.sin
import kotlin.math.sqrt

import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response
import okhttp3.WebSocket
import okhttp3.WebSocketListener

import okio.ByteString
import okio.ByteString.Companion.toByteString

import org.json.JSONObject

/**
 * Two-way voice over the share's audio socket:
 *
 *  TALK   mic -> 16 kHz mono PCM -> ADPCM -> 328 B/20 ms frame -> audio socket
 *  LISTEN socket -> decode -> jitter queue (prebuffer + drop oldest) -> paced playout
 *
 * Echo control:
 *  1. Voice-communication audio source, so the platform echo cancellation applies where present.
 *  2. AcousticEchoCanceler on the capture session when available.
 *  3. NoiseSuppressor best-effort.
 *  4. Software echo gate: when no AEC could be attached, mic frames are sent as silence while
 *     the gate is closed after loud playout.
 */
class Voice(private val app: Context, private val code: String) {

    private val main = Handler(Looper.getMainLooper())
    /**
     * A read timeout of 0 means none, so a long quiet stream never times out. The 6 s ping still
     * notices a dead link.
     */
    private val client = OkHttpClient.Builder()
        .pingInterval(6, TimeUnit.SECONDS)
        .readTimeout(0, TimeUnit.MILLISECONDS)
        .build()
    private val audio = app.getSystemService(Context.AUDIO_SERVICE) as AudioManager

    @Volatile private var ws: WebSocket? = null
    @Volatile private var stopping = false
    @Volatile private var running = false
    @Volatile var muted = false
        set(m) { field = m; ws?.send(JSONObject().put("t", "mute").put("on", m).toString());
                 ShareState.update { voice = if (m) "muted" else "on" } }

    private var record: AudioRecord? = null
    private var track: AudioTrack? = null
    private var captureThread: Thread? = null
    private var playThread: Thread? = null
    private var aec: AcousticEchoCanceler? = null
    private var ns: NoiseSuppressor? = null
    private var savedMode = AudioManager.MODE_NORMAL
    private var savedSpeaker = false
    private var focus: AudioFocusRequest? = null
    private var seqOut = 0

    // jitter buffer: decoded pcm frames (640 samples) ready for playout
    private val queue = ArrayBlockingQueue<ShortArray>(32)
    /**
     * Bumped on every connect. Each listener keeps its own number, so callbacks from an older
     * socket see a mismatch and ignore themselves.
     */
    private var line = 0
    /**
     * Consecutive reconnect attempts. An open socket resets this to 0.
     */
    private var tries = 0

    // ECHO GATE: tracks what the speaker just played.
    private val echoGate = EchoGate()
    @Volatile private var dropped = 0   // frames dropped (queue overflow, socket backlog)
    @Volatile private var rmsIn = 0.0   // live mic level  (single writer = capture thread)
    @Volatile private var rmsOut = 0.0  // live play level (single writer = playback thread)
    @Volatile private var gated = 0     // near-end frames the backstop muted (no AEC path)
    @Volatile private var peakOut = 0.0 // peak play level this session
    @Volatile private var sent = 0      // ADPCM frames put on the socket
    @Volatile private var recv = 0      // frames received off the socket
    @Volatile private var played = 0    // frames written to the speaker
    @Volatile private var trimmed = 0   // silent frames skipped to catch up

    fun start() {
        if (running) return
        running = true; stopping = false
        // Routing and focus happen first, so the track and recorder are created after the switch
        // to communication mode.
        routeAudio()
        startPlayback()
        if (hasMic) startCapture()
        connect()
        main.postDelayed(logger, 2000)
    }

    /** Reschedules itself every 2 s until stopped. */
    private val logger = object : Runnable { override fun run() {
        if (stopping) return
        main.postDelayed(this, 2000)
    } }

    val hasMic: Boolean
        get() = ContextCompat.checkSelfPermission(app, Manifest.permission.RECORD_AUDIO) ==
            PackageManager.PERMISSION_GRANTED

    private fun routeAudio() {
        // Saved so restoreAudio puts mode and speaker back as they were found.
        savedMode = audio.mode; savedSpeaker = audio.isSpeakerphoneOn
        audio.mode = AudioManager.MODE_IN_COMMUNICATION
        // Speaker out unless a wired or USB headset is connected.
        val headset = audio.getDevices(AudioManager.GET_DEVICES_OUTPUTS).any {
            it.type == AudioDeviceInfo.TYPE_WIRED_HEADPHONES ||
            it.type == AudioDeviceInfo.TYPE_WIRED_HEADSET ||
            it.type == AudioDeviceInfo.TYPE_USB_HEADSET
        }
        @Suppress("DEPRECATION") audio.isSpeakerphoneOn = !headset
        val attrs = AudioAttributes.Builder().setUsage(AudioAttributes.USAGE_VOICE_COMMUNICATION)
            .setContentType(AudioAttributes.CONTENT_TYPE_SPEECH).build()
        focus = AudioFocusRequest.Builder(AudioManager.AUDIOFOCUS_GAIN_TRANSIENT)
            .setAudioAttributes(attrs).build()
        // A focus failure is ignored, and voice carries on without focus.
        try { audio.requestAudioFocus(focus!!) } catch (_: Exception) {}
    }

    private fun restoreAudio() {
        try { focus?.let { audio.abandonAudioFocusRequest(it) } } catch (_: Exception) {}
        @Suppress("DEPRECATION") audio.isSpeakerphoneOn = savedSpeaker
        audio.mode = savedMode
    }

    private fun startPlayback() {
        val minb = AudioTrack.getMinBufferSize(RATE, AudioFormat.CHANNEL_OUT_MONO, AudioFormat.ENCODING_PCM_16BIT)
        val t = AudioTrack.Builder()
            .setAudioAttributes(AudioAttributes.Builder().setUsage(AudioAttributes.USAGE_VOICE_COMMUNICATION)
                .setContentType(AudioAttributes.CONTENT_TYPE_SPEECH).build())
            .setAudioFormat(AudioFormat.Builder().setEncoding(AudioFormat.ENCODING_PCM_16BIT)
                .setSampleRate(RATE).setChannelMask(AudioFormat.CHANNEL_OUT_MONO).build())
            .setBufferSizeInBytes(maxOf(minb, 3840)).setTransferMode(AudioTrack.MODE_STREAM)
            .setPerformanceMode(AudioTrack.PERFORMANCE_MODE_LOW_LATENCY).build()
        track = t
        t.play()
        // Paced consumer: wait for PREBUFFER frames to bank, then write one frame at a time.
        // When the queue runs dry, wait for the prebuffer again.
        playThread = Thread({
            // Stays false until PREBUFFER frames are queued. An empty 80 ms poll clears it, so
            // playout restarts only after the queue refills.
            var armed = false
            while (running) {
                try {
                    if (!armed) {
                        if (queue.size < PREBUFFER) { Thread.sleep(10); continue }
                        armed = true
                    }
                    val f = queue.poll(80, TimeUnit.MILLISECONDS)
                    if (f == null) { armed = false; continue }
                    // Drops the oldest frames beyond MAX_QUEUE, so latency stays bounded when
                    // frames arrive faster than they play.
                    while (queue.size > MAX_QUEUE) { queue.poll(); dropped++ }
                    var e = 0.0; for (s in f) e += s.toDouble() * s
                    rmsOut = sqrt(e / f.size); if (rmsOut > peakOut) peakOut = rmsOut
                    // Records what the speaker plays, stamped on the same monotonic clock the
                    // capture thread uses to check the gate.
                    echoGate.played(rmsOut, SystemClock.elapsedRealtime())
                    // In stream mode, write blocks until the track takes the frame, and that paces
                    // this loop.
                    t.write(f, 0, f.size); played++
                } catch (_: InterruptedException) { break } catch (e: Exception) { Log.w(TAG, "playback", e) }
            }
        }, "voice-play").apply { start() }
    }

    @SuppressLint("MissingPermission")
    private fun startCapture() {
        val minb = AudioRecord.getMinBufferSize(RATE, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT)
        // Capture source: VOICE_COMMUNICATION, which routes through the platform echo
        // cancellation on devices that have it.
        val rec = try { AudioRecord(MediaRecorder.AudioSource.VOICE_COMMUNICATION, RATE,
            AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT, maxOf(minb, 5120)) }
            catch (e: Exception) { return }
        // A recorder can be built yet still be uninitialized. It is released, and the session
        // continues playback-only.
        if (rec.state != AudioRecord.STATE_INITIALIZED) { rec.release(); return }
        record = rec
        // Attach the platform AEC and noise suppressor when available.
        aec = try { if (AcousticEchoCanceler.isAvailable()) AcousticEchoCanceler.create(rec.audioSessionId)
            ?.apply { enabled = true } else null } catch (_: Exception) { null }
        ns = try { if (NoiseSuppressor.isAvailable()) NoiseSuppressor.create(rec.audioSessionId)
            ?.apply { enabled = true } else null } catch (_: Exception) { null }

        rec.startRecording()
        captureThread = Thread({
            val pcm = ShortArray(640)
            val out = ByteArray(328)
            val enc = Adpcm.State()
            var tonePhase = 0.0
            while (running) {
                try {
                    var n = 0
                    // Fills exactly 640 samples, topping up short reads. A negative result ends
                    // the capture thread.
                    while (n < 640 && running) { val r = rec.read(pcm, n, 640 - n, AudioRecord.READ_BLOCKING); if (r < 0) return@Thread; n += r }
                    if (testTone) {
                        // Test only: a 440 Hz tone replaces the mic input, so the audio
                        // transport can be tested without a microphone.
                        for (i in 0 until 640) {
                            // An amplitude of 3000 is far above SILENT_PEAK, so tone frames are
                            // never sent as silent.
                            pcm[i] = (sin(tonePhase) * 3000).toInt().toShort()
                            tonePhase += 2 * Math.PI * 440 / RATE
                        }
                        // The phase wraps each frame so it stays small and the sine keeps its
                        // precision.
                        tonePhase %= 2 * Math.PI
                    }
                    // live mic level and frame peak
                    var peak = 0; var e = 0.0
                    for (i in 0 until 640) { val s = pcm[i].toInt(); val a = abs(s); if (a > peak) peak = a; e += s.toDouble() * s }
                    rmsIn = sqrt(e / 640)
                    val w = ws
                    if (!muted && w != null) {
                        // queueSize counts bytes not yet sent. Above the limit (about 73 full
                        // 328-byte frames), the frame is skipped before a sequence number is used.
                        if (w.queueSize() > MAX_SOCKET_BACKLOG) { dropped++; continue }
                        // Without an AEC instance, frames are sent as silence while the echo gate is closed.
                        val backstop = aec == null && !testTone && echoGate.closed(SystemClock.elapsedRealtime())
                        // Counts only gated frames that had sound, since quiet frames go out
                        // silent anyway.
                        if (backstop && peak >= SILENT_PEAK) gated++
                        val silent = peak < SILENT_PEAK || backstop
                        // Silent frames still go out as a 4-byte header, so the sequence stays
                        // continuous. The sequence wraps at 65536 to fit two bytes.
                        val packetSize = VoiceFrame.header(out, seqOut++ and 0xFFFF, silent)
                        // The encoder state advances only on audio frames.
                        if (!silent) Adpcm.encode(enc, pcm, 0, out, VoiceFrame.HEADER)
                        // Counts only the frames OkHttp accepts; send returns false once it
                        // refuses.
                        if (w.send(out.toByteString(0, packetSize))) sent++
                    }
                } catch (e: Exception) { if (running) Log.w(TAG, "capture", e) }
            }
        }, "voice-capture").apply { start() }
    }

    private fun connect() {
        if (stopping) return
        val mine = ++line
        // Turns the http(s) scheme into ws(s).
        val base = BuildConfig.SERVER.replaceFirst("http", "ws")
        val url = "${base}share/ws?role=owner-audio&code=$code"
        ws = client.newWebSocket(Request.Builder().url(url).header("User-Agent", "HarborHelp/1.2").build(),
            object : WebSocketListener() {
            override fun onOpen(w: WebSocket, response: Response) {
                // A socket that finishes opening after it was replaced closes itself.
                if (mine != line) { w.close(1000, "replaced"); return }
                tries = 0
                w.send(JSONObject().put("t", "hello").put("v", 3).put("muted", muted).toString())
                ShareState.update { voice = if (muted) "muted" else "on" }
            }
            override fun onMessage(w: WebSocket, bytes: ByteString) {
                if (mine != line) return
                val frame = bytes.toByteArray()
                when (VoiceFrame.kind(frame, frame.size)) {
                    1 -> {
                        // Silent frame: skip it when playout is behind, so the queue catches up.
                        if (queue.size > SILENCE_TRIM) { recv++; trimmed++; return }
                        push(ShortArray(640))
                    }
                    2 -> { val pcm = ShortArray(640); Adpcm.decode(frame, VoiceFrame.HEADER, pcm, 0); push(pcm) }
                }
            }
            override fun onMessage(w: WebSocket, text: String) {
                if (mine != line) return
                val m = try { JSONObject(text) } catch (_: Exception) { return }
                if (m.optString("t") == "peer") ShareState.update { peerVoice = m.optBoolean("guide") }
            }
            // Answers the server's close, so that onClosed follows with the server's code.
            override fun onClosing(w: WebSocket, code: Int, reason: String) { w.close(1000, null) }
            override fun onClosed(w: WebSocket, code: Int, reason: String) {
                // Close codes 1000 and 4000 are final. Any other code reconnects.
                if (mine == line && !stopping && code != 4000 && code != 1000) retry()
            }
            override fun onFailure(w: WebSocket, t: Throwable, response: Response?) {
                // A 404 response is final. Other failures retry.
                if (mine == line && !stopping) { if (response?.code == 404) return; retry() }
            }
        })
    }

    /**
     * When the queue is full (32), the oldest frame is dropped to make room, so the socket thread
     * never blocks here.
     */
    private fun push(f: ShortArray) { recv++; if (!queue.offer(f)) { queue.poll(); queue.offer(f); dropped++ } }

    private fun retry() {
        // Gives up after 8 attempts, unless an open resets tries.
        if (++tries > 8 || stopping) return
        // tries 1 waits 2000 ms, 2 waits 4000, 3 waits 8000. From 4 on, the 16000 cap is clamped
        // to 15000.
        val delay = (1000L shl minOf(tries, 4)).coerceAtMost(15000)
        main.postDelayed({ if (!stopping) connect() }, delay)
    }

    /** Stop (not a line drop): no reconnect, clean teardown everywhere. */
    fun stop() {
        if (stopping) return
        // stopping is set first so that pending retries, connect and the logger bail out. running
        // = false ends both thread loops.
        stopping = true; running = false
        main.removeCallbacks(logger)
        try { ws?.send("{\"t\":\"bye\"}"); ws?.close(1000, "stopped") } catch (_: Exception) {}
        ws = null
        // Wakes threads that are waiting in sleep or poll.
        captureThread?.interrupt(); playThread?.interrupt()
        try { record?.stop() } catch (_: Exception) {}
        try { record?.release() } catch (_: Exception) {}
        try { aec?.release() } catch (_: Exception) {}
        try { ns?.release() } catch (_: Exception) {}
        try { track?.stop() } catch (_: Exception) {}
        try { track?.release() } catch (_: Exception) {}
        record = null; track = null; aec = null; ns = null
        // Runs after the track and recorder are released.
        restoreAudio()
        queue.clear()
        ShareState.update { voice = ""; peerVoice = false }
    }

    companion object {
        private const val TAG = "HarborVoice"
        private const val RATE = 16000
        private const val PREBUFFER = 3       // 60 ms before playout starts
        private const val SILENCE_TRIM = 4    // silent frames above this backlog are skipped
        // Test only: replace the mic input with a 440 Hz tone.
        @Volatile var testTone = false
        private const val MAX_QUEUE = 12      // cap live latency: ~240 ms, then drop the oldest
        // Frame peak under this is sent as a silent frame.
        private const val SILENT_PEAK = 90
        // Bytes queued on the socket beyond which mic frames are dropped.
        private const val MAX_SOCKET_BACKLOG = 24_000L
    }
}
