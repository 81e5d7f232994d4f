package com.weltetra.help

/**
 * Voice frame on the audio socket: a `[type][seqLo][seqHi][flags]` header followed by the
 * ADPCM payload. Silent frames carry only the 4-byte header; audio frames are 328 bytes.
 */
object VoiceFrame {
    const val TYPE_AUDIO: Int = 0x01   // real-time audio (ADPCM)
    const val FLAG_SILENT = 0x01
    const val HEADER = 4               // [type][seqLo][seqHi][flags]

    /** Writes the 4-byte header at out[0..3]. Returns the frame length (4 = silent, 328 = audio). */
    fun header(out: ByteArray, seq: Int, silent: Boolean): Int {
        out[0] = TYPE_AUDIO.toByte()
        // The sequence is little-endian, so 0x1234 is written as 0x34, then 0x12.
        out[1] = (seq and 0xFF).toByte()
        out[2] = ((seq ushr 8) and 0xFF).toByte()
        out[3] = (if (silent) FLAG_SILENT else 0).toByte()
        return if (silent) HEADER else 328
    }

    /** 1 = silent frame, 2 = audio frame, 0 = not a voice frame of ours. */
    fun kind(p: ByteArray, len: Int): Int {
        // A packet shorter than the header, or with any other type byte, is not ours.
        if (len < HEADER || p[0].toInt() != TYPE_AUDIO) return 0
        if ((p[3].toInt() and FLAG_SILENT) != 0) return 1
        // A non-silent packet under 328 bytes is rejected instead of being decoded.
        return if (len >= 328) 2 else 0
    }

    fun seq(p: ByteArray): Int = (p[1].toInt() and 0xFF) or ((p[2].toInt() and 0xFF) shl 8)
}
