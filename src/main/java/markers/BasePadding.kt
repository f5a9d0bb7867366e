/*
 * A drawable that paints its whole bounds in one color and reports the same padding on every side.
 * The padding is 4 dp, converted to pixels once from the display density when the drawable is
 * built.
 */
package markers

import android.content.Context
import android.graphics.Canvas
import android.graphics.ColorFilter
import android.graphics.Paint
import android.graphics.PixelFormat
import android.graphics.Rect
import android.graphics.drawable.Drawable

/** A marker background: fills its bounds with [fillColor] and keeps the content inside a padding. */
class BasePadding(context: Context) : Drawable() {
    var fillColor = 0
    /**
     * toInt truncates: at density 2.625 the padding is 10.5 and becomes 10 pixels.
     */
    private val padding = (4 * context.resources.displayMetrics.density).toInt()
    private val paint = Paint()

    override fun draw(canvas: Canvas) {
        paint.color = fillColor
        canvas.drawRect(bounds, paint)
    }

    /**
     * Returning true tells the view system that this padding applies; all four sides get the same
     * value.
     */
    override fun getPadding(padding: Rect): Boolean {
        padding.set(this.padding, this.padding, this.padding, this.padding)
        return true
    }

    override fun setAlpha(alpha: Int) {}

    override fun setColorFilter(colorFilter: ColorFilter?) {}

    /**
     * Always reports TRANSLUCENT, whatever fillColor holds.
     */
    override fun getOpacity() = PixelFormat.TRANSLUCENT
}
