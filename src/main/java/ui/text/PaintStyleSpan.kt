/*
 * Applies a PaintStyle to text as a character span. A fill style sets FILL; a stroke style sets
 * STROKE along with width, miter, join and cap; any other style reaches Assertions.unreachable. As
 * an UpdateAppearance span, it changes only how text is drawn, not its metrics.
 */
package ui.text

import android.graphics.Paint
import android.text.TextPaint
import android.text.style.CharacterStyle
import android.text.style.UpdateAppearance
import checks.Assertions
import drawing.FillStyle
import drawing.PaintStyle
import drawing.StrokeStyle

class PaintStyleSpan(@JvmField val style: PaintStyle) : CharacterStyle(), UpdateAppearance {

    /**
     * A null paint makes this a no-op.
     */
    override fun updateDrawState(tp: TextPaint?) {
        tp?.let {
            // FillStyle is compared by equality, while stroke styles are matched by type because
            // they carry parameters.
            if (style == FillStyle) {
                it.style = Paint.Style.FILL
            } else {
                if (style is StrokeStyle) {
                    it.style = Paint.Style.STROKE
                    it.strokeWidth = style.width
                    it.strokeMiter = style.miter
                    // Join codes 0, 1 and 2 map to MITER, ROUND and BEVEL, and any other code
                    // falls back to MITER; cap codes likewise fall back to BUTT.
                    it.strokeJoin = when (style.join) {
                        0 -> Paint.Join.MITER
                        1 -> Paint.Join.ROUND
                        2 -> Paint.Join.BEVEL
                        else -> Paint.Join.MITER
                    }

                    it.strokeCap = when (style.cap) {
                        0 -> Paint.Cap.BUTT
                        1 -> Paint.Cap.ROUND
                        2 -> Paint.Cap.SQUARE
                        else -> Paint.Cap.BUTT
                    }

                    // Clears any path effect already set on the paint, so only the stroke settings
                    // above shape the outline.
                    it.pathEffect = null
                } else {
                    Assertions.unreachable()
                }
            }
        }
    }
}
