package cz.valnovia.letosdeckem.features.user.register.presentation

import androidx.compose.animation.AnimatedVisibilityScope
import androidx.compose.foundation.layout.RowScope
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import cz.valnovia.letosdeckem.R
import cz.valnovia.letosdeckem.shared.ui.theme.LsdTheme
import cz.valnovia.letosdeckem.shared.ui.theme.BlueDarker
import cz.valnovia.letosdeckem.shared.ui.views.NoInternetConnectionDisclaimer

/**
 * Held as one object-level value so every recomposition reuses the same lambda instance instead of
 * allocating a new one, keeping the button content stable.
 */
object ComposableSingletonsRegisterUserScreen {
    // Label of the confirmation text button
    internal val okButtonText: @Composable RowScope.() -> Unit = {
        Text(
            text = stringResource(R.string.general_ok),
            style =
                LsdTheme.typography.body18.copy(
                    color = BlueDarker,
                ),
        )
    }

    /**
     * Kept in an object field so each AnimatedVisibility use shares one lambda instance across
     * recompositions.
     */
    // Shown while there is no internet connection
    internal val ConnectionErrorView: @Composable AnimatedVisibilityScope.() -> Unit = {
        NoInternetConnectionDisclaimer(R.string.registration_no_internet)
    }
}
