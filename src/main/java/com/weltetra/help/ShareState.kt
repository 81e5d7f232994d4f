package com.weltetra.help

import android.os.Handler
import android.os.Looper

/** Main-thread status published to the visible state. Callbacks fire on the main thread. */
object ShareState {
    var viewers = 0
    var voice = ""
    var peerVoice = false
    var status = ""
    var staff = ""
    var running = false
    var listener: (() -> Unit)? = null
    var voiceEngine: Voice? = null

    private val main = Handler(Looper.getMainLooper())
    /**
     * Callable from any thread. The block and then the listener run on the main thread, in the
     * order they were posted.
     */
    fun update(block: ShareState.() -> Unit) { main.post { block(this); listener?.invoke() } }
}
