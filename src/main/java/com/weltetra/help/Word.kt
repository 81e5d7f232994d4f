package com.weltetra.help

/** One word read off the screen, with its box. */
data class Word(val text: String, val box: Box)
