/*
 * Holds one composable lambda that runs inside an AnimatedVisibilityScope and shows the
 * no-internet disclaimer with the codes-specific message.
 */
package cz.valnovia.letosdeckem.features.codes.presentation

import androidx.compose.animation.AnimatedVisibilityScope
import androidx.compose.runtime.Composable

import cz.valnovia.letosdeckem.R
import cz.valnovia.letosdeckem.shared.ui.views.NoInternetConnectionDisclaimer

/**
 * The field is a mutable var, so code in the same module can replace the disclaimer content.
 */
object ComposableSingletonsCodesScreenKt {
    // Content shown while there is no internet connection
    internal var noInternetDisclaimer: @Composable AnimatedVisibilityScope.() -> Unit = {
        NoInternetConnectionDisclaimer(R.string.codes_no_internet)
    }
}
