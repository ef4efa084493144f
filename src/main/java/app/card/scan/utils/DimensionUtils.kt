/*
 * Converts dp to pixels with the display density; for example, 16 dp at density 3 gives 48.0 px.
 */
package app.card.scan.utils

import android.content.Context
import android.util.TypedValue

object DimensionUtils {

    fun dpToPx(context: Context, dp: Int): Float =
        TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp.toFloat(), context.resources.displayMetrics)
}
