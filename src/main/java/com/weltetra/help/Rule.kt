package com.weltetra.help

/** One screen the guide recognises. */
class Rule(
    val id: String,
    val all: List<String>,
    val none: List<String>,
    val top: List<String>,
    val need: Set<String>,
    val without: Set<String>,
    val emails: Boolean,
    val tap: String?,
    val pick: String,
    val anchor: String,
    val en: String,
    val ml: String,
    val copy: String?,
    val chips: List<String>,
    val buttons: List<String>,
    val set: Set<String>,
    val confirm: Int,
    val typing: Boolean,
    val scroll: Boolean,
    val done: Boolean,
    val manager: Boolean
)
