/*
 * Keeps the onboarding screen's top app bar as one reusable composable lambda showing the
 * onboarding title.
 */
package cz.valnovia.letosdeckem.features.onboarding.presentation

import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource

import cz.valnovia.letosdeckem.R
import cz.valnovia.letosdeckem.shared.ui.views.LsdTopAppBar

object ComposableSingletonsOnboardingScreenKt {
    // Top app bar of the onboarding screen
    internal val topAppBar: @Composable () -> Unit = {
        LsdTopAppBar(stringResource(R.string.onboarding_title))
    }
}
