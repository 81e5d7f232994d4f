package com.weltetra.help

data class Decision(
    val rule: Rule,
    val target: Box?,       // where to point; null when there is nothing to point at
    val button: String?,    // name of the button to use instead of a target
    val en: String,
    val ml: String,
    val email: String?,     // which account this step concerns
)
