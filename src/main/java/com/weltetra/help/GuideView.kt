/*
 * Holds one guide step's settings; only en and ml lack defaults, so callers can leave out every
 * other field.
 */
package com.weltetra.help

data class GuideView(
    val en: String,
    val ml: String,
    val target: Box? = null,
    val button: String? = null,
    val buttons: List<String> = emptyList(),
    val scroll: Boolean = false,
    val done: Boolean = false,
    val keyboard: Boolean = false,
    val note: String = "",
)
