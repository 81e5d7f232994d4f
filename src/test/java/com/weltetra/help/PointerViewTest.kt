package com.weltetra.help

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.RectF
import android.view.View

import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.GraphicsMode

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class PointerViewTest {
    private val view = PointerView(RuntimeEnvironment.getApplication(), 1f).apply {
        measure(View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY),
            View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY))
        layout(0, 0, 400, 800)
    }

    private fun drawn() = Bitmap.createBitmap(400, 800, Bitmap.Config.ARGB_8888).also { view.draw(Canvas(it)) }

    @Test fun ringsTheBoxAndPointsAtItThenClears() {
        view.point(RectF(100f, 300f, 300f, 400f), fromBelow = true)
        var b = drawn()
        // The ring runs 8 px outside the box, the arrow's tip 14 px below it with its shaft below.
        assertEquals(Color.rgb(255, 179, 0), b.getPixel(200, 292))
        assertEquals(Color.rgb(255, 179, 0), b.getPixel(92, 350))
        assertEquals(Color.rgb(230, 81, 0), b.getPixel(200, 470))
        assertEquals(Color.TRANSPARENT, b.getPixel(200, 350))
        view.clear()
        b = drawn()
        assertEquals(Color.TRANSPARENT, b.getPixel(200, 292))
        assertEquals(Color.TRANSPARENT, b.getPixel(200, 470))
    }

    @Test fun pointsFromOutsideWithoutARingOrHintsASwipe() {
        view.pointOutside(RectF(100f, 300f, 300f, 400f), fromAbove = true)
        var b = drawn()
        // No ring; the tip is 26 px above the box and the shaft rises from it.
        assertEquals(Color.TRANSPARENT, b.getPixel(200, 292))
        assertEquals(Color.rgb(230, 81, 0), b.getPixel(200, 234))
        assertEquals(Color.TRANSPARENT, b.getPixel(200, 290))
        view.swipeHint()
        b = drawn()
        // An upward arrow whose tip stands at 62% of the height.
        assertEquals(Color.rgb(230, 81, 0), b.getPixel(200, 536))
        assertEquals(Color.TRANSPARENT, b.getPixel(200, 234))
    }
}
