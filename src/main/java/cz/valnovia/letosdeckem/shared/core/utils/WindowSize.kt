package cz.valnovia.letosdeckem.shared.core.utils

import android.app.Activity
import android.content.res.Resources
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.toComposeRect
import androidx.compose.ui.platform.LocalConfiguration
import androidx.window.layout.WindowMetricsCalculator

/**
 * Adaptive layout utils.
 */

enum class WindowSize { Compact, Medium, Expanded }

// Remember the Window Size class of the App.
@Composable
fun Activity.rememberWindowSizeClass(): WindowSize {
    val windowSize = rememberWindowSize(this)
    return getWindowSizeClass(windowSize, resources)
}

// Remember the window size of the App.
@Composable
private fun rememberWindowSize(activity: Activity): Size {
    val configuration = LocalConfiguration.current
    // Metrics are recomputed only when the configuration changes, for example on rotation or
    // resize.
    val windowMetrics = remember(configuration) {
        WindowMetricsCalculator.getOrCreate().computeCurrentWindowMetrics(activity)
    }
    return windowMetrics.bounds.toComposeRect().size
}

// Calculate the window size class of the App using window size and resources
fun getWindowSizeClass(windowSize: Size, resources: Resources): WindowSize {
    // Bounds are in pixels. For example, 1080 px at density 2.625 gives about 411 dp, which is
    // Compact.
    val dpWidth = windowSize.width / resources.displayMetrics.density

    // Material breakpoints: below 600 dp is Compact, 600 up to 840 dp is Medium, and 840 dp or
    // more is Expanded.
    return if (dpWidth < 600f) WindowSize.Compact
    else if (dpWidth < 840f) WindowSize.Medium
    else WindowSize.Expanded
}
