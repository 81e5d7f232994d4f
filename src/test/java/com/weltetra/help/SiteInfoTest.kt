/*
 * Pins down SiteInfo by example. It covers what it reads from schema.org JSON-LD script blocks on
 * a page, how it cleans a typed address and how it reads its own JSON back. It also covers the
 * search, claim, account and done links and the field values it builds for a stay. page() wraps
 * each JSON string in its own script tag.
 */
package com.weltetra.help

import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class SiteInfoTest {
    private fun page(vararg blocks: String) =
        blocks.joinToString("\n") { "<script type=\"application/ld+json\">\n$it\n</script>" }

    /**
     * The last argument is the base that doneUrl builds on.
     */
    private val stay = SiteInfo("https://seaview.example/", "seaview.example", "Sea View Home Stay",
        "+91 1", "1 Beach Rd", "Kochi", "Kerala", "682001", "42", "https://seaview.example/stay")

    @Test fun readsAStayFromItsPage() {
        val html = page("""{"@context":"https://schema.org","@type":"WebSite","name":"Site",
            "@graph":[{"@type":"LodgingBusiness","name":" Sea View ","url":"seaview.example",
            "telephone":"+91 1","hasMap":"https://maps.example/?cid=42",
            "address":{"streetAddress":"1 Beach Rd","addressLocality":"Kochi","postalCode":"682001"}}]}""")
        // The page URL carries a www host, a query and a fragment; the expected base keeps scheme,
        // host and path, while url and host come from the block's own url field.
        val s = SiteInfo.parse(html, "https://www.seaview.example/about?x=1#top")!!
        assertEquals("Sea View", s.name)
        assertEquals("https://seaview.example/", s.url)
        assertEquals("seaview.example", s.host)
        assertEquals("Kochi", s.city)
        // Taken from the cid parameter of the hasMap link.
        assertEquals("42", s.cid)
        assertEquals("https://www.seaview.example/about", s.base)
        // A round trip through toJson and fromJson must give an equal value.
        assertEquals(s, SiteInfo.fromJson(s.toJson()))
    }

    @Test fun passesOverBadBlocksAndOtherTypes() {
        // The broken block, the Hotel without a name and the Organization are all passed over; the
        // Hostel, matched by one entry of an array @type, wins.
        val html = page("{not json", """{"@type":"Hotel","url":"https://a.example/"}""",
            """{"@type":"Organization","name":"Org"}""",
            """[{"@type":["Thing","Hostel"],"name":"Bunk","url":"localhost"}]""")
        val s = SiteInfo.parse(html, "https://bunk.example/")!!
        assertEquals("Bunk", s.name)
        // The block's url is localhost, which normalise refuses, so the page URL is used instead.
        assertEquals("https://bunk.example/", s.url)
        assertNull(SiteInfo.parse(page("""{"@type":"Organization","name":"Org"}"""), "https://a.example/"))
    }

    @Test fun normalisesATypedAddress() {
        // Case, spaces and a trailing dot are dropped, and https with a trailing slash is added.
        assertEquals("https://seaview.example/", SiteInfo.normalise(" SeaView.Example. "))
        // The address is picked out of the surrounding words, the space inside it is closed and
        // the path is dropped.
        assertEquals("https://seaview.example/", SiteInfo.normalise("our site: https://seaview .example/rooms ok"))
        assertNull(SiteInfo.normalise("localhost"))
        assertNull(SiteInfo.normalise("   "))
    }

    @Test fun readsNoStayFromBadJson() {
        assertNull(SiteInfo.fromJson(null))
        assertNull(SiteInfo.fromJson("{oops"))
        // Without a host the JSON reads as no stay; a missing base falls back to url.
        assertNull(SiteInfo.fromJson("""{"url":"https://a.example/","name":"A"}"""))
        assertEquals("https://a.example/", SiteInfo.fromJson("""{"url":"https://a.example/","host":"a.example","name":"A"}""")!!.base)
    }

    @Test fun buildsTheStaysLinks() {
        // Name and city form the query, with spaces as plus signs; an account adds authuser with
        // the @ encoded.
        assertEquals("https://www.google.com/search?hl=en&q=Sea+View+Home+Stay+Kochi", stay.listingUrl())
        assertEquals("https://www.google.com/search?hl=en&q=Sea+View+Home+Stay+Kochi&authuser=a%40b.example",
            stay.listingUrl("a@b.example"))
        assertEquals("https://www.google.com/search?hl=en&q=Sea+View", stay.copy(name = "Sea View", city = "").listingUrl())
        assertEquals("https://business.google.com/create?hl=en", stay.claimUrl())
        assertEquals("https://business.google.com/create?hl=en&authuser=a%40b.example", stay.claimUrl("a@b.example"))
        // The account chooser carries the whole listing URL, percent-encoded, as its continue
        // parameter.
        assertEquals("https://accounts.google.com/AccountChooser?hl=en&continue=" +
            "https%3A%2F%2Fwww.google.com%2Fsearch%3Fhl%3Den%26q%3DSea%2BView%2BHome%2BStay%2BKochi", stay.accountsUrl())
        // help-app/done goes under base, whether or not base ends in a slash.
        assertEquals("https://seaview.example/stay/help-app/done", stay.doneUrl())
        assertEquals("https://seaview.example/help-app/done", stay.copy(base = "https://seaview.example/").doneUrl())
    }

    @Test fun givesTheStaysValues() {
        // The blank phone is left out of values, and the keys must come in this order.
        val v = stay.copy(phone = " ").values()
        assertEquals(listOf("name", "host", "website", "street", "city", "pin", "category"), v.keys.toList())
        // values shortens the name, while copyValue gives it whole; category comes out as Homestay
        // and host copies as an empty string.
        assertEquals("Sea View Home", v["name"])
        assertEquals("Sea View Home Stay", stay.copyValue("name"))
        assertEquals("Homestay", stay.copyValue("category"))
        assertEquals("", stay.copyValue("host"))
    }
}
