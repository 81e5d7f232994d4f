package com.weltetra.help

/**
 * Software echo gate: closes when a loud frame is played and opens again [HOLD] ms after the
 * last loud one. [played] is called from the playback thread, [closed] from the capture thread,
 * both on the elapsedRealtime clock.
 */
class EchoGate {
    @Volatile private var loudAt = -HOLD

    fun played(rms: Double, now: Long) { if (rms >= LOUD) loudAt = now }

    fun closed(now: Long): Boolean = now - loudAt < HOLD

    companion object {
        private const val LOUD = 300.0   // frame RMS from which playout can echo into the mic
        private const val HOLD = 300L    // ms the gate stays closed after the last loud frame
    }
}
