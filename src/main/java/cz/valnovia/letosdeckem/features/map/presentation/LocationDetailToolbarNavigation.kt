/*
 * Draws the back arrow in the location detail toolbar, which asks the view model to close the open
 * location detail.
 */
package cz.valnovia.letosdeckem.features.map.presentation

import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import cz.valnovia.letosdeckem.R
import cz.valnovia.letosdeckem.shared.ui.views.ToolbarIcon

@Composable
fun LocationDetailToolbarNavigation(viewModel: MapViewModel) {
    // The label comes from a string resource, so screen readers announce a localized back action.
    ToolbarIcon(
        iconResId = R.drawable.ic_back,
        contentDescription = stringResource(id = R.string.general_back),
        onClick = viewModel::closeLocationDetail
    )
}
