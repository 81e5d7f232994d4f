package com.weltetra.help

/** Parsed view of one screenshot's text. */
class Screen(val lines: List<Line>, val width: Int, val height: Int) {

    private class Tok(val t: String, val box: Box)

    // Flat token list per line, so phrases match across OCR word boundaries.
    private val toks: List<List<Tok>> = lines.map { l ->
        l.words.flatMap { w -> Text.tokens(w.text).map { Tok(it, w.box) } }
    }

    /** All on-screen boxes where the phrase's tokens appear in a row on one line. */
    fun findAll(phrase: String): List<Box> {
        val pt = Text.tokens(phrase)
        // A phrase with no tokens matches nothing rather than everywhere.
        if (pt.isEmpty()) return emptyList()
        val out = ArrayList<Box>()
        for (line in toks) {
            var i = 0
            // A mismatch advances one token. A match skips past all of its tokens, so hits never
            // overlap.
            outer@ while (i + pt.size <= line.size) {
                for (k in pt.indices) if (!Text.same(pt[k], line[i + k].t)) {
                    i++; continue@outer
                }
                var box = line[i].box
                for (k in 1 until pt.size) box = box.union(line[i + k].box)
                out.add(box)
                i += pt.size
            }
        }
        return out
    }

    /** First alternative of "A|B|C" found on screen, with [pick] choosing among its hits. */
    fun find(alternatives: String, pick: String = "first"): Box? {
        // Alternatives are tried in order, so an earlier one wins even when a later one appears
        // higher on screen.
        for (alt in alternatives.split('|')) {
            val hits = findAll(alt.trim())
            if (hits.isEmpty()) continue
            return when (pick) {
                "last" -> hits.last()
                "top" -> hits.minBy { it.t }
                "bottom" -> hits.maxBy { it.b }
                else -> hits.first()
            }
        }
        return null
    }

    fun has(alternatives: String): Boolean = find(alternatives) != null

    /** Distinct OCR-fixed emails with the box of the word or line they're on. */
    fun emails(): List<Pair<String, Box>> {
        val out = ArrayList<Pair<String, Box>>()
        fun add(raw: String, box: Box) {
            val e = Text.fixEmail(raw)
            // The same address found twice keeps only its first box.
            if (out.none { it.first == e }) out.add(e to box)
        }
        // 1) per word — works when the email isn't wrapped across lines.
        for (l in lines) for (w in l.words) {
            Text.EMAIL.find(w.text)?.let { add(it.value, w.box) }
        }
        // 2) fallback: whole line with spaces removed — rejoins addresses the OCR
        // split into several words.
        if (out.isEmpty()) {
            for (l in lines) {
                Text.EMAIL.find(l.text.replace(" ", ""))?.let { add(it.value, l.box) }
            }
        }
        return out
    }

    fun dump(): String = lines.joinToString("\n") { it.text }
}
