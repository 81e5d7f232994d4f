/*
 * Checks that a quiet frame leaves the gate open, a loud one closes it, and it opens again once
 * the hold has passed.
 */
package com.weltetra.help

import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test

class EchoGateTest {
    @Test fun closesAfterLoudPlayoutAndOpensAfterTheHold() {
        val gate = EchoGate()
        assertFalse(gate.closed(1_000))
        gate.played(20.0, 1_000)
        assertFalse(gate.closed(1_000))
        gate.played(2_000.0, 1_000)
        assertTrue(gate.closed(1_020))
        assertFalse(gate.closed(2_000))
    }
}
