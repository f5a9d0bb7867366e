/*
 * Checks the icon shape of ObjectHolder built from a context. makeIcon puts the text into the
 * holder's TextView, measures the layout and draws a bitmap of the measured size.
 * setBackgroundPadded swaps the background and takes the layout padding from the new drawable.
 */
package app.util.holder

import android.graphics.Bitmap
import android.graphics.Rect
import android.graphics.drawable.ColorDrawable
import android.view.ViewGroup
import android.widget.TextView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class MarkerIconTest {
    /**
     * JUnit makes a new test instance per method, so each test gets a fresh holder.
     */
    private val holder = ObjectHolder(RuntimeEnvironment.getApplication())

    private fun layout() = holder.second as ViewGroup

    @Test
    fun makeIconDrawsMeasuredText() {
        val short = holder.makeIcon("7")
        assertEquals("7", (holder.fourth as TextView).text.toString())
        assertEquals(layout().measuredWidth to layout().measuredHeight, short.width to short.height)
        val long = holder.makeIcon("1234567890")
        assertEquals("1234567890", (holder.fourth as TextView).text.toString())
        assertEquals(layout().measuredWidth to layout().measuredHeight, long.width to long.height)
        // Ten digits measure wider than one, showing the layout is measured again on every call.
        assertTrue(long.width > short.width)
        assertEquals(Bitmap.Config.ARGB_8888, long.config)
    }

    @Test
    fun backgroundPaddingFollowsDrawable() {
        val padding = Rect()
        // The default background reports padding, so the layout starts with nonzero padding.
        assertTrue(layout().background.getPadding(padding))
        assertTrue(padding.left > 0)
        assertEquals(padding, layout().let { Rect(it.paddingLeft, it.paddingTop, it.paddingRight, it.paddingBottom) })
        val plain = ColorDrawable(0)
        holder.setBackgroundPadded(plain)
        assertEquals(plain, layout().background)
        // ColorDrawable reports no padding, so all four sides drop to zero.
        assertEquals(Rect(), layout().let { Rect(it.paddingLeft, it.paddingTop, it.paddingRight, it.paddingBottom) })
    }
}
