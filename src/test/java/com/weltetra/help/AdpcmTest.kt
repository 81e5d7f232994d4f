/*
 * Encodes five back-to-back frames of a 440 Hz tone through one shared State, each into a 328-byte
 * buffer at offset 4. It then decodes each frame alone from its own header and requires the RMS
 * error to stay under a tenth of the signal's RMS.
 */
package com.weltetra.help

import kotlin.math.sin
import kotlin.math.sqrt

import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Test

class AdpcmTest {
    /**
     * The phase runs on from frame*640, so the five frames join into one continuous tone at 16
     * kHz.
     */
    private fun tone(frame: Int) = ShortArray(640) { (sin(2 * Math.PI * 440 * (frame * 640 + it) / 16000) * 3000).toInt().toShort() }

    @Test fun aToneComesBackFrameByFrame() {
        val state = Adpcm.State()
        val frames = (0 until 5).map { f -> ByteArray(328).also { Adpcm.encode(state, tone(f), 0, it, 4) } }
        // The second frame starts from where the first ended, not from zero.
        assertNotEquals(listOf<Byte>(0, 0, 0, 0), frames[1].slice(4..7))
        var error = 0.0; var signal = 0.0
        // Each frame decodes alone, the last one first.
        for (f in frames.indices.reversed()) {
            val pcm = ShortArray(640)
            Adpcm.decode(frames[f], 4, pcm, 0)
            val input = tone(f)
            for (i in pcm.indices) { val d = (pcm[i] - input[i]).toDouble(); error += d * d; signal += input[i].toDouble() * input[i] }
        }
        assertTrue("error/signal ${sqrt(error / signal)}", sqrt(error / signal) < 0.1)
    }
}
