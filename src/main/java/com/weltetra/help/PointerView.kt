/*
 * Draws a highlight over a target rectangle: a block arrow aimed at it, with an optional pulsing
 * rounded outline, or an arrow rising from mid-screen as a swipe hint. point, pointOutside and
 * swipeHint set the shared state and then call go. go starts the animator, whose phase drives the
 * outline pulse, the arrow bob and the swipe travel. clear hides everything, while stop only halts
 * the motion.
 */
package com.weltetra.help

import android.animation.ValueAnimator
import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Path
import android.graphics.RectF
import android.view.View

/** Animated arrow that points at a target area, optionally ringed by a pulsing outline. */
class PointerView(ctx: Context, private val density: Float) : View(ctx) {

    private var tipX = 0f
    private var tipY = 0f
    /**
     * When true, the tip sits below the target and the arrow points up at it.
     */
    private var up = true
    private var ring: RectF? = null
    private var showRing = true
    private var swipe = false
    /**
     * Runs 0 to 1 and back, repeating, set by the animator.
     */
    private var phase = 0f

    private val glow = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        style = Paint.Style.STROKE; strokeWidth = dp(16f); color = Color.argb(90, 255, 179, 0)
    }
    private val line = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        style = Paint.Style.STROKE; strokeWidth = dp(5f); color = Color.rgb(255, 179, 0)
    }
    private val fill = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        style = Paint.Style.FILL; color = Color.rgb(230, 81, 0)
    }
    private val edge = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        style = Paint.Style.STROKE; strokeWidth = dp(3f); color = Color.WHITE
        strokeJoin = Paint.Join.ROUND
    }
    private val path = Path()
    private val anim: ValueAnimator = ValueAnimator.ofFloat(0f, 1f).apply {
        duration = 650; repeatCount = ValueAnimator.INFINITE; repeatMode = ValueAnimator.REVERSE
        addUpdateListener { phase = it.animatedValue as Float; invalidate() }
    }

    private fun dp(v: Float) = v * density

    fun point(target: RectF, fromBelow: Boolean) {
        ring = target; showRing = true; swipe = false; up = fromBelow
        tipX = target.centerX()
        // With density 2 and target.bottom 200, the tip lands at 228, 28px under the target.
        tipY = if (fromBelow) target.bottom + dp(14f) else target.top - dp(14f)
        go()
    }

    /** Arrow tip right above/below the target, hugging it, with no ring drawn. */
    fun pointOutside(target: RectF, fromAbove: Boolean) {
        // ring stays set even though no outline is drawn, because onDraw returns early when ring
        // is null.
        ring = target; showRing = false; swipe = false; up = !fromAbove
        tipX = target.centerX()
        tipY = if (fromAbove) target.top - dp(26f) else target.bottom + dp(26f)
        go()
    }

    fun swipeHint() {
        // The swipe flag is checked first in onDraw, so clearing ring does not stop the swipe
        // drawing.
        ring = null; swipe = true
        go()
    }

    fun clear() {
        ring = null; swipe = false; anim.cancel(); invalidate()
    }

    fun stop() {
        anim.cancel()
    }

    private fun go() {
        // Skipping start when already running keeps repeated calls from resetting phase mid-cycle.
        if (!anim.isStarted) anim.start()
        invalidate()
    }

    override fun onDraw(c: Canvas) {
        if (swipe) {
            drawSwipe(c); return
        }
        val r = ring ?: return
        if (showRing) {
            // The outline sits 8dp outside the target and grows to 12dp at the peak of phase.
            val pulse = dp(8f) + phase * dp(4f)
            val rc = RectF(r.left - pulse, r.top - pulse, r.right + pulse, r.bottom + pulse)
            c.drawRoundRect(rc, dp(14f), dp(14f), glow)
            c.drawRoundRect(rc, dp(14f), dp(14f), line)
        }
        // The 30dp margin exceeds the 22dp head half-width, so the head stays inside the view.
        val x = tipX.coerceIn(dp(30f), width - dp(30f))
        val bob = phase * dp(12f)
        // The bob always moves the tip away from the target, up to 12dp.
        drawArrow(c, x, if (up) tipY + bob else tipY - bob, up)
    }

    /** Block arrow with its point at ([x], [tipY]); head and shaft extend downward when [up],
     *  upward otherwise. */
    private fun drawArrow(c: Canvas, x: Float, tipY: Float, up: Boolean) {
        // dir flips every y offset, so one path serves both directions; the arrow is 92dp long and
        // 44dp wide at the head.
        val dir = if (up) 1f else -1f
        val len = dp(30f); val head = dp(22f); val stem = dp(9f); val body = dp(62f)
        path.reset()
        path.moveTo(x, tipY)
        path.lineTo(x + head, tipY + dir * len)
        path.lineTo(x + stem, tipY + dir * len)
        path.lineTo(x + stem, tipY + dir * (len + body))
        path.lineTo(x - stem, tipY + dir * (len + body))
        path.lineTo(x - stem, tipY + dir * len)
        path.lineTo(x - head, tipY + dir * len)
        path.close()
        c.drawPath(path, fill)
        c.drawPath(path, edge)
    }

    /** Upward arrow in the middle of the view that moves up as the animation runs. */
    private fun drawSwipe(c: Canvas) {
        // The tip starts at 62% of the height and rises 60dp when phase reaches 1.
        drawArrow(c, width / 2f, height * 0.62f - phase * dp(60f), true)
    }
}
