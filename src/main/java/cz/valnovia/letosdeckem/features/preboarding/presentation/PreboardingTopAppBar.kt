/*
 * Renders the preboarding top bar through the shared app bar, titled with the onboarding title
 * string resource.
 */
package cz.valnovia.letosdeckem.features.preboarding.presentation

import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import cz.valnovia.letosdeckem.R
import cz.valnovia.letosdeckem.shared.ui.views.LsdTopAppBar

@Composable
internal fun PreboardingTopAppBar() {
    LsdTopAppBar(
        stringResource(R.string.onboarding_title),
    )
}
