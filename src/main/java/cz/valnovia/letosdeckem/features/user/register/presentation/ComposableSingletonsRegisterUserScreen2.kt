package cz.valnovia.letosdeckem.features.user.register.presentation

import androidx.compose.animation.AnimatedVisibilityScope
import androidx.compose.runtime.Composable
import cz.valnovia.letosdeckem.R
import cz.valnovia.letosdeckem.shared.ui.views.NoInternetConnectionDisclaimer

/**
 * Kept in an object field so each AnimatedVisibility use shares one lambda instance across
 * recompositions.
 */
@Suppress("ktlint:standard:function-naming", "ktlint:standard:property-naming")
internal object ComposableSingletonsRegisterUserScreen2 {
    // Shown while there is no internet connection
    val lambda: @Composable AnimatedVisibilityScope.() -> Unit = {
        NoInternetConnectionDisclaimer(R.string.registration_no_internet)
    }
}
