package com.weltetra.help

import android.net.Uri

import java.net.URLEncoder

import org.json.JSONArray
import org.json.JSONObject

/** What we scraped off a stay's own website. Enough to build every URL the app needs. */
data class SiteInfo(
    val url: String,
    val host: String,
    val name: String,
    val phone: String,
    val street: String,
    val city: String,
    val region: String,
    val pin: String,
    val cid: String,
    /** The page address the info was read from; defaults to url. */
    val base: String = url,
) {
    /** The base address with "help-app/done" appended. */
    fun doneUrl(): String {
        val b = if (base.endsWith('/')) base else "$base/"
        return b + "help-app/done"
    }

    /** A plain Google search on the name and city, optionally for a given account. */
    fun listingUrl(email: String? = null): String {
        // Blank parts are dropped so no stray space is left, e.g. name "Sea View" and city "" give
        // "Sea View".
        val q = listOf(name, city).filter { it.isNotBlank() }.joinToString(" ")
        return "https://www.google.com/search?hl=en&q=${enc(q)}" +
            (if (email != null) "&authuser=${enc(email)}" else "")
    }

    /** The page for creating a new Business Profile, optionally for a given account. */
    fun claimUrl(email: String? = null) =
        "https://business.google.com/create?hl=en" +
        (if (email != null) "&authuser=${enc(email)}" else "")

    /** The listing search, opened through the account chooser. */
    fun accountsUrl(): String =
        "https://accounts.google.com/AccountChooser?hl=en&continue=" +
        enc(listingUrl())

    /** The non-blank values, by key, in display order. */
    fun values(): Map<String, String> = linkedMapOf(
        "name" to firstWords(name, 3),   // at most the first three words
        "host" to host,
        "website" to url,
        "phone" to phone,
        "street" to street,
        "city" to city,
        "pin" to pin,
        "category" to "Homestay",
    ).filterValues { it.isNotBlank() }

    /**
     * Unlike values(), the name is returned in full. "host" and unknown keys give "".
     */
    fun copyValue(key: String): String = when (key) {
        "name" -> name
        "website" -> url
        "phone" -> phone
        "street" -> street
        "city" -> city
        "pin" -> pin
        "category" -> "Homestay"
        else -> ""
    }

    fun toJson(): String = JSONObject().apply {
        put("url", url); put("host", host); put("name", name); put("phone", phone)
        put("street", street); put("city", city); put("region", region); put("pin", pin)
        put("cid", cid); put("base", base)
    }.toString()

    companion object {
        private fun enc(s: String) = URLEncoder.encode(s, "UTF-8")

        /** The first n whitespace-separated words of s. */
        fun firstWords(s: String, n: Int): String =
            s.trim().split(Regex("\\s+")).take(n).joinToString(" ")

        // Null input, malformed JSON or a missing url, host or name all give null. An empty base
        // falls back to url.
        fun fromJson(s: String?): SiteInfo? = if (s == null) null else try {
            val o = JSONObject(s)
            SiteInfo(o.getString("url"), o.getString("host"), o.getString("name"),
                o.optString("phone"), o.optString("street"), o.optString("city"),
                o.optString("region"), o.optString("pin"), o.optString("cid"),
                o.optString("base").ifEmpty { o.getString("url") })
        } catch (e: Exception) {
            null
        }

        /** The address as the person gave it: maybe https://, bare host, or a mis-spaced
         *  paste. Returns "https://host/", or null when there is no dotted host. */
        fun normalise(input: String): String? {
            val raw = input.trim().replace(" ", "")
            if (raw.isEmpty()) return null
            // The first http(s) address found inside pasted text wins; with none, the whole input
            // is treated as the address.
            val candidate = Regex("https?://[^\\s\"'<>]+").find(raw)?.value ?: raw
            val host = Uri.parse(
                if (candidate.startsWith("http")) candidate else "https://$candidate"
            ).host ?: return null
            // The trailing dot is dropped before the check, so "localhost" or "localhost." gives
            // null while "example.com." gives "example.com".
            if (!host.lowercase().trimEnd('.').contains('.')) return null
            return "https://${host.lowercase().trimEnd('.')}/"
        }

        /** Reads the page's own description of itself: JSON-LD in script tags. The first
         *  block of a lodging or business type that has a name wins. */
        fun parse(html: String, pageUrl: String): SiteInfo? {
            // The non-greedy match spans line breaks but stops at each block's own closing tag.
            for (m in Regex("""<script[^>]*application/ld\+json[^>]*>(.*?)</script>""",
                    RegexOption.DOT_MATCHES_ALL).findAll(html)) {
                val text = m.groupValues[1].trim()
                val blocks = try {
                    if (text.startsWith("[")) JSONArray(text).let { a ->
                        (0 until a.length()).mapNotNull { a.optJSONObject(it) }
                    } else JSONObject(text).let { r ->
                        // Blocks listed under @graph count as well
                        val graph = r.optJSONArray("@graph")
                        val more = if (graph != null)
                            (0 until graph.length()).mapNotNull { graph.optJSONObject(it) }
                        else emptyList<JSONObject>()
                        // The root object is checked before its @graph entries.
                        listOf(r) + more
                    }
                } catch (e: Exception) {
                    // A block that is not valid JSON is skipped and later blocks are still read.
                    continue
                }

                for (o in blocks) {
                    // @type may be an array; its text form still contains each type name, so the
                    // substring match below still works.
                    val type = o.opt("@type")?.toString() ?: ""
                    if (!type.contains(Regex(
                            "Lodging|Hotel|Hostel|BedAndBreakfast|Resort|Campground|LocalBusiness|Motel|VacationRental"))) continue
                    val name = o.optString("name").trim()
                    if (name.isEmpty()) continue
                    // The block's own url is preferred. If it is empty or has no dotted host, the
                    // page URL is tried, and failing both the block is skipped.
                    val site = normalise(o.optString("url").ifEmpty { pageUrl }) ?: normalise(pageUrl) ?: continue
                    val addr = o.optJSONObject("address") ?: JSONObject()
                    val cid = Regex("""[?&]cid=(\d+)""")
                        .find(o.optString("hasMap"))?.groupValues?.get(1) ?: ""
                    val host = Uri.parse(site).host ?: ""
                    return SiteInfo(
                        url = site,
                        host = host,
                        name = name,
                        phone = o.optString("telephone"),
                        street = addr.optString("streetAddress"),
                        city = addr.optString("addressLocality"),
                        region = addr.optString("addressRegion"),
                        pin = addr.optString("postalCode"),
                        cid = cid,
                        base = pageUrl.substringBefore('?').substringBefore('#'),
                    )
                }
            }
            return null
        }
    }
}
