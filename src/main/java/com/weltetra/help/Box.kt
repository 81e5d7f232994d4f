package com.weltetra.help

/** A box on screen by its four edges, in pixels. */
data class Box(val l: Int, val t: Int, val r: Int, val b: Int)
