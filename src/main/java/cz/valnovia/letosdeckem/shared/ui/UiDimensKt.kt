package cz.valnovia.letosdeckem.shared.ui

import android.content.Context
import android.util.DisplayMetrics

/**
 * Scale is densityDpi / 160; at 480 dpi, 10 dp becomes 30 px.
 */
fun Float.convertDpToPixel(context: Context): Float {
    return this * (context.resources.displayMetrics.densityDpi.toFloat() / DisplayMetrics.DENSITY_DEFAULT)
}
fun Float.convertPixelsToDp(context: Context): Float {
    return this / (context.resources.displayMetrics.densityDpi.toFloat() / DisplayMetrics.DENSITY_DEFAULT)
}
