package com.weltetra.help

import org.json.JSONObject

/** Rules are data; decide() returns the first rule that fits the screen.
 *  This class knows nothing about views, taps or the overlay. */
class Engine(json: JSONObject, private val values: Map<String, String>) {

    val version: Int = json.optInt("version")

    val rules: List<Rule> = json.getJSONArray("rules").let { a ->
        (0 until a.length()).map { parse(a.getJSONObject(it)) }
    }

    // tips by id, each a pair of texts
    val tips: Map<String, Pair<String, String>> =
        json.optJSONObject("tips")?.let { t ->
            t.keys().asSequence().associateWith { id ->
                val o = t.getJSONObject(id); Pair(o.optString(""), o.optString(""))
            }
        } ?: emptyMap()

    // cross-step memory, so a later screen can reference something seen earlier
    val notes: HashSet<String> = HashSet()            // things seen so far
    val emailsSeen: LinkedHashSet<String> = LinkedHashSet()  // account emails detected so far
    val emailsTried: LinkedHashSet<String> = LinkedHashSet() // emails already used
    private var pendingEmail: String? = null          // email we just pointed at, not yet confirmed used
    var lastPointedEmail: String? = null              // last email we directed the user to
    var managerEmail: String? = null                  // set by the first matching "manager" rule

    // hysteresis: a rule must win `confirm` reads in a row before we act on it
    private var streakId: String? = null
    private var streak: Int = 0

    private fun list(o: JSONObject, k: String): List<String> =
        o.optJSONArray(k)?.let { a -> (0 until a.length()).map { a.getString(it) } } ?: emptyList()

    private fun parse(o: JSONObject) = Rule(
        id = o.getString(""),
        all = list(o, "all"),
        none = list(o, "none"),
        top = list(o, "top"),
        need = list(o, "need").toSet(),
        without = list(o, "without").toSet(),
        emails = o.optBoolean("emails"),
        tap = o.optString("").ifEmpty { null },
        pick = o.optString("pick", "first"),
        anchor = o.optString("anchor", "word"),
        en = o.optString(""),
        ml = o.optString(""),
        copy = o.optString("copy").ifEmpty { null },
        chips = list(o, "chips"),
        buttons = list(o, "buttons"),
        set = list(o, "set").toSet(),
        confirm = o.optInt("confirm", 1),
        typing = o.optBoolean("typing"),
        scroll = o.optBoolean("scroll"),
        done = o.optBoolean("done"),
        manager = o.optBoolean("manager"),
    )

    /** Substitute {name} values and {email}. null when the result still matches the leftover check. */
    fun fill(s: String, email: String? = null): String? {
        var r = s
        values.forEach { (k, v) -> r = r.replace("{$k}", v) }
        if (email != null) r = r.replace("{email}", email)
        return if (Regex("").containsMatchIn(r)) null else r
    }

    private fun present(screen: Screen, c: String): Boolean =
        c.split(*charArrayOf()).mapNotNull { fill(it.trim()) }.any { screen.has(it) }

    /** an entry counts only when it is found within the top band of the screen. */
    private fun presentTop(screen: Screen, c: String): Boolean {
        val band = screen.height * TOP_BAND
        return c.split(*charArrayOf()).mapNotNull { fill(it.trim()) }
            .any { w -> screen.findAll(w).any { it.b <= band } }
    }

    /** read the screen, then decide. Returns null when no rule fits. */
    fun decide(screen: Screen): Decision? {
        val emails = screen.emails()
        emails.forEach { emailsSeen.add(it.first) }

        // the email we last pointed at vanished from the screen: count it as tried
        pendingEmail?.let { p -> if (emails.none { it.first == p }) { emailsTried.add(p); pendingEmail = null } }

        val allTried = emailsSeen.isNotEmpty() && emailsTried.containsAll(emailsSeen)
        val n = if (allTried) notes + "all_gmails_tried" else notes   // synthetic, not stored in notes

        for (rule in rules) {
            if (!n.containsAll(rule.need)) continue
            if (rule.without.any { it in n }) continue
            if (rule.emails && emails.isEmpty()) continue
            if (!rule.all.all { present(screen, it) }) continue
            if (!rule.top.all { presentTop(screen, it) }) continue
            if (rule.none.any { present(screen, it) }) continue

            // stability: count consecutive reads won by this rule; act only when confirmed.
            // hold the PREVIOUS rule until then, instead of flipping to an unconfirmed one
            if (streakId == rule.id) streak++ else { streakId = rule.id; streak = 1 }
            if (streak < rule.confirm && lastDecision?.let { it.rule.id != rule.id } == true)
                return lastDecision

            var target: Box? = null; var email: String? = null; var button: String? = null
            when (val t = rule.tap) {
                null -> {}
                "@email" -> {
                    // point at the first account not tried yet; fallback: the first one
                    val pick = emails.firstOrNull { it.first !in emailsTried } ?: emails.firstOrNull()
                    if (pick != null) { email = pick.first; target = pick.second }
                }
                else -> if (t.startsWith("@button:")) {
                    // no target box: name the button instead
                    button = t.removePrefix("@button:")
                } else {
                    val probe = t.split(*charArrayOf()).mapNotNull { fill(it.trim()) }.joinToString("|")  // tolerate an unresolved alternative
                    var base = if (probe.isEmpty()) null else screen.find(probe, rule.pick)
                    // anchor=right: point at the right-side slot on the row
                    if (base != null && rule.anchor == "right")
                        base = Box(screen.width - base.h * 3, base.t - base.h / 2, screen.width - base.h / 2, base.b + base.h / 2)
                    target = base
                }
            }
            rule.set.forEach { notes.add(it) }
            email?.let { lastPointedEmail = it; pendingEmail = it }   // remember who we directed to
            if (rule.manager && managerEmail == null) managerEmail = lastPointedEmail
            val en = fill(rule.en, email) ?: rule.en
            val ml = fill(rule.ml, email) ?: rule.ml
            lastDecision = Decision(rule, target, button, en, ml, email)
            return lastDecision
        }
        streakId = null; streak = 0  // unmatched read: end the run so the next match starts fresh
        return null
    }

    /** the user is on `email`'s account: mark it used so we advance to the next account. */
    fun using(email: String) {
        lastPointedEmail = email
        emailsTried.add(email)
        pendingEmail = null
    }

    /** next account email to try; null when none left. */
    fun nextEmail(): String? = emailsSeen.firstOrNull { it !in emailsTried }

    private var lastDecision: Decision? = null

    companion object {
        const val TOP_BAND = 0.16  // top share of the screen where a header lives

        fun load(text: String, values: Map<String, String>) = Engine(JSONObject(text), values)
        fun versionOf(text: String): Int = try { JSONObject(text).optInt("version") } catch (e: Exception) { 0 }
    }
}
