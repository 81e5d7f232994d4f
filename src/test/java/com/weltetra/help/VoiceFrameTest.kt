/*
 * header writes a first byte of 1, the sequence number little-endian and a silent flag. It returns
 * the packet's length: 328 for audio, with room for a 324-byte Adpcm frame, or 4 when silent. kind
 * gives 2 or 1 for those, and 0 for a wrong length or another first byte.
 */
package com.weltetra.help

import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Test

class VoiceFrameTest {
    @Test fun writesTheHeader() {
        val out = ByteArray(328)
        assertEquals(328, VoiceFrame.header(out, 0x1234, false))
        // 0x1234 is stored as 0x34 then 0x12.
        assertArrayEquals(byteArrayOf(1, 0x34, 0x12, 0), out.copyOf(4))
        assertEquals(0x1234, VoiceFrame.seq(out))
        assertEquals(4, VoiceFrame.header(out, 7, true))
        assertEquals(1, out[3].toInt())
    }

    @Test fun tellsTheKindOfAPacket() {
        val audio = ByteArray(328).also { VoiceFrame.header(it, 1, false) }
        val silent = ByteArray(4).also { VoiceFrame.header(it, 1, true) }
        assertEquals(2, VoiceFrame.kind(audio, 328))
        assertEquals(1, VoiceFrame.kind(silent, 4))
        assertEquals(0, VoiceFrame.kind(silent, 3))
        assertEquals(0, VoiceFrame.kind(audio, 327))
        assertEquals(0, VoiceFrame.kind(byteArrayOf(2, 0, 0, 1), 4))
    }
}
