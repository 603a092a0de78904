/*
 * Holds fixed Compose dimensions and converts between dp and pixels using the device's density.
 * Both conversions scale by densityDpi / 160. At 480 dpi the factor is 3, so 10f dp becomes 30f
 * px, and 30f px converts back to 10f dp.
 */
package cz.valnovia.letosdeckem.shared.ui

import android.content.Context
import android.util.DisplayMetrics
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

object UiDimens {
    val TOP_BAR_HEIGHT: Dp = 56.dp
    val HORIZONTAL_PADDING_COMPACT: Dp = 16.dp
    val HORIZONTAL_PADDING_MEDIUM: Dp = 32.dp
    val HORIZONTAL_PADDING_EXPANDED: Dp = 80.dp
    val CLICKABLE_PADDING_COMPACT: Dp = 4.dp
    val CLICKABLE_PADDING_MEDIUM_PLUS: Dp = 8.dp
}

fun Float.convertDpToPixel(context: Context): Float {
    return this * (context.resources.displayMetrics.densityDpi.toFloat() / DisplayMetrics.DENSITY_DEFAULT)
}
fun Float.convertPixelsToDp(context: Context): Float {
    return this / (context.resources.displayMetrics.densityDpi.toFloat() / DisplayMetrics.DENSITY_DEFAULT)
}
