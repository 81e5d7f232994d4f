/*
 * Each test gets its own MockWebServer. site() points a stay's URL at it, and send() queues one
 * response, calls Tell.send and waits up to 10 s for the callback's answer, failing if none comes.
 * The tests expect a POST to help-app/done that mentions website_saved. They also expect told() to
 * remember only a site whose answer was a success status with ok true.
 */
package com.weltetra.help

import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.TimeUnit

import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer

import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class TellTest {
    private val web = MockWebServer().apply { start() }
    private val ctx = RuntimeEnvironment.getApplication()

    private fun site(host: String) = SiteInfo(web.url("/").toString(), host, "A", "", "", "", "", "", "")

    private fun send(site: SiteInfo, response: MockResponse): Boolean {
        web.enqueue(response)
        val done = LinkedBlockingQueue<Boolean>()
        Tell.send(ctx, site) { done.add(it) }
        // The !! fails the test when no answer arrives within the 10 s.
        return done.poll(10, TimeUnit.SECONDS)!!
    }

    @After fun close() = web.shutdown()

    @Test fun tellsTheSiteAndRemembersIt() {
        val a = site("a.example")
        assertTrue(send(a, MockResponse().setBody("""{"ok":true}""")))
        val request = web.takeRequest()
        assertEquals("POST", request.method)
        assertEquals("/help-app/done", request.path)
        assertTrue(request.body.readUtf8().contains("website_saved"))
        assertTrue(Tell.told(ctx, a))
    }

    @Test fun aRefusalOrAnErrorIsNotRemembered() {
        val a = site("a.example")
        // Both sites share URL and name, so told has only the host to tell them apart.
        val b = site("b.example")
        assertTrue(send(a, MockResponse().setBody("""{"ok":true}""")))
        assertFalse(send(b, MockResponse().setBody("""{"ok":false}""")))
        // A 500 counts as refused even with ok true in the body.
        assertFalse(send(b, MockResponse().setResponseCode(500).setBody("""{"ok":true}""")))
        assertFalse(Tell.told(ctx, b))
        assertTrue(Tell.told(ctx, a))
    }
}
