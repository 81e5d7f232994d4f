/*
 * Groups a text, a Box and a list of Word values; equality compares all three fields.
 */
package com.weltetra.help

data class Line(val text: String, val box: Box, val words: List<Word>)
