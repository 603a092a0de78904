/*
 * Builds the right-hand top-bar actions of the location detail screen, choosing between a login
 * prompt and the user's profile. The choice is made from the user data in the shared main screen
 * state, and each option sends its click to a different map navigation callback.
 */
package cz.valnovia.letosdeckem.features.map.presentation

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.padding
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.unit.dp
import cz.valnovia.letosdeckem.MainScreenState
import cz.valnovia.letosdeckem.R
import cz.valnovia.letosdeckem.shared.ui.theme.LsdTheme
import cz.valnovia.letosdeckem.shared.ui.views.ProfileSection

@Composable
fun RowScope.LocationDetailTopBarActions(mainState: MainScreenState, navigation: MapNavigation) {
    // The user data is bound to a local val, so the else branch gets a smart-cast, non-null user.
    when (val user = mainState.userData) {
        // With no user data, a text login button is shown, padded from the bar's end edge.
        null -> Text(
            text = stringResource(R.string.general_login),
            modifier = Modifier.padding(end = 20.dp).clickable(role = Role.Button, onClick = navigation::onLoginClick),
            style = LsdTheme.typography.label18.copy(color = LsdTheme.colors.onBar)
        )
        else -> ProfileSection(
            user = user,
            contentDescription = "",
            onClick = navigation::onManageUsersClick
        )
    }
}
