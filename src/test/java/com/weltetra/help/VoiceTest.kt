/*
 * Each start() waits for exactly one new request to reach the share server, so any later request
 * means Voice opened the line again. A drop with close code 1001 must bring one more request; an
 * unknown code, or a close with 4000, must bring none. The assertFalse checks wait the full 10 s
 * of Host.until before passing.
 */
package com.weltetra.help

import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/** Voice's line against the share server stand-in: what it opens again and what it gives up on. */
@RunWith(RobolectricTestRunner::class)
class VoiceTest {
    private val server = Host.server
    private var voice: Voice? = null

    private fun start(code: String): Int {
        val before = server.web.requestCount
        voice = Voice(RuntimeEnvironment.getApplication(), code).apply { start() }
        assertTrue(Host.until { server.web.requestCount == before + 1 })
        return before + 1
    }

    @After fun stop() { voice?.stop(); Host.until { ShareState.voice.isEmpty() } }

    @Test fun reopensADroppedLine() {
        val requests = start(Host.CODE)
        assertTrue(Host.until { ShareState.voice == "on" })
        server.close(Host.CODE, 1001)
        assertTrue(Host.until { server.web.requestCount == requests + 1 })
    }

    @Test fun givesUpOnAnUnknownCodeOrAFinalClose() {
        val unknown = start("0000")
        assertFalse(Host.until { server.web.requestCount > unknown })
        // ShareState.voice stays empty when the code is unknown.
        assertEquals("", ShareState.voice)
        voice!!.stop()

        val requests = start(Host.CODE)
        assertTrue(Host.until { ShareState.voice == "on" })
        server.close(Host.CODE, 4000)
        assertFalse(Host.until { server.web.requestCount > requests })
    }
}
