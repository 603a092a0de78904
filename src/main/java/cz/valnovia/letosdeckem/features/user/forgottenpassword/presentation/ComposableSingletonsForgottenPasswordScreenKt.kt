package cz.valnovia.letosdeckem.features.user.forgottenpassword.presentation

import androidx.compose.animation.AnimatedVisibilityScope
import androidx.compose.runtime.Composable
import cz.valnovia.letosdeckem.R
import cz.valnovia.letosdeckem.shared.ui.views.NoInternetConnectionDisclaimer

/**
 * Holding the lambda in an object means every use shares one instance rather than creating a new
 * one.
 */
object ComposableSingletonsForgottenPasswordScreenKt {
    // Content shown inside the animated visibility block while there is no internet connection
    internal val noInternetDisclaimer: @Composable AnimatedVisibilityScope.() -> Unit = {
        NoInternetConnectionDisclaimer(R.string.forgotten_password_no_internet)
    }
}
