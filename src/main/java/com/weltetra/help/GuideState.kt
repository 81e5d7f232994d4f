package com.weltetra.help

import android.os.Handler
import android.os.Looper
import android.os.SystemClock

/** Process-wide guide state. [update] applies a change on the main thread;
 *  [listener] fires after each such change. */
object GuideState {
    var running: Boolean = false            // the guide is running
    var instruction: String = ""            // current instruction line
    var managerEmail: String? = null
    var websiteSaved: Boolean = false
    var appInFront: Boolean = false         // setting it also stamps frontChangedAt
        set(v) { field = v; frontChangedAt = SystemClock.elapsedRealtime() }
    /** when `appInFront` last changed (elapsedRealtime). */
    var frontChangedAt: Long = 0L
    var listener: (() -> Unit)? = null      // called on the main thread after each update

    private val main = Handler(Looper.getMainLooper())
    fun update(block: GuideState.() -> Unit) { main.post { block(); listener?.invoke() } }
}
