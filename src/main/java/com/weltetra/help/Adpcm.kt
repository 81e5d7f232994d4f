package com.weltetra.help

/**
 * IMA ADPCM for one voice frame: 640 16-bit samples become 324 bytes. The first 4 bytes hold the
 * state the frame starts from (predicted sample, little-endian, then step index and a zero), so
 * each frame decodes on its own; 320 bytes of 4-bit codes follow, the earlier sample in the low
 * nibble.
 */
object Adpcm {
    private const val SAMPLES = 640

    /** The encoder's state, carried from one frame to the next. */
    class State {
        var predicted = 0
        var index = 0
    }

    private val STEPS = intArrayOf(
        7, 8, 9, 10, 11, 12, 13, 14, 16, 17, 19, 21, 23, 25, 28, 31, 34, 37, 41, 45, 50, 55, 60,
        66, 73, 80, 88, 97, 107, 118, 130, 143, 157, 173, 190, 209, 230, 253, 279, 307, 337, 371,
        408, 449, 494, 544, 598, 658, 724, 796, 876, 963, 1060, 1166, 1282, 1411, 1552, 1707, 1878,
        2066, 2272, 2499, 2749, 3024, 3327, 3660, 4026, 4428, 4871, 5358, 5894, 6484, 7132, 7845,
        8630, 9493, 10442, 11487, 12635, 13899, 15289, 16818, 18500, 20350, 22385, 24623, 27086,
        29794, 32767,
    )
    private val INDEX = intArrayOf(-1, -1, -1, -1, 2, 4, 6, 8)

    fun encode(s: State, pcm: ShortArray, pcmOffset: Int, out: ByteArray, outOffset: Int) {
        out[outOffset] = s.predicted.toByte()
        out[outOffset + 1] = (s.predicted shr 8).toByte()
        out[outOffset + 2] = s.index.toByte()
        out[outOffset + 3] = 0
        for (i in 0 until SAMPLES) {
            val step = STEPS[s.index]
            var diff = pcm[pcmOffset + i] - s.predicted
            var code = if (diff < 0) 8 else 0
            if (diff < 0) diff = -diff
            if (diff >= step) { code = code or 4; diff -= step }
            if (diff >= step shr 1) { code = code or 2; diff -= step shr 1 }
            if (diff >= step shr 2) code = code or 1
            next(s, code)
            val at = outOffset + 4 + i / 2
            out[at] = if (i % 2 == 0) code.toByte() else (out[at].toInt() or (code shl 4)).toByte()
        }
    }

    fun decode(frame: ByteArray, offset: Int, pcm: ShortArray, pcmOffset: Int) {
        val s = State()
        s.predicted = ((frame[offset].toInt() and 0xFF) or (frame[offset + 1].toInt() shl 8))
        s.index = (frame[offset + 2].toInt() and 0xFF).coerceIn(0, STEPS.size - 1)
        for (i in 0 until SAMPLES) {
            val b = frame[offset + 4 + i / 2].toInt()
            next(s, if (i % 2 == 0) b and 0x0F else (b shr 4) and 0x0F)
            pcm[pcmOffset + i] = s.predicted.toShort()
        }
    }

    /** Moves the state on by one 4-bit code, as both sides do. */
    private fun next(s: State, code: Int) {
        val step = STEPS[s.index]
        var diff = step shr 3
        if (code and 4 != 0) diff += step
        if (code and 2 != 0) diff += step shr 1
        if (code and 1 != 0) diff += step shr 2
        s.predicted = (if (code and 8 != 0) s.predicted - diff else s.predicted + diff).coerceIn(-32768, 32767)
        s.index = (s.index + INDEX[code and 7]).coerceIn(0, STEPS.size - 1)
    }
}
