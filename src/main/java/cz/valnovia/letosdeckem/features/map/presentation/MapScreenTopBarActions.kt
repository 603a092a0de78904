/*
 * Fills the top bar's action row with a profile entry when user data is present, or with a
 * clickable login label when it is not.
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
internal fun RowScope.MapScreenTopBarActions(
    mainState: MainScreenState,
    navigation: MapNavigation,
) {
    // A non-null userData shows ProfileSection for that user, and tapping it calls the
    // navigation's manage-users handler.
    mainState.userData?.let {
        ProfileSection(
            user = it,
            contentDescription = "",
            onClick = navigation::onManageUsersClick
        )
    } ?: run {
        // With no user, the label gets the Button role for accessibility and 20 dp end padding,
        // and a tap calls the navigation's login handler.
        Text(
            text = stringResource(R.string.general_login),
            style = LsdTheme.typography.label18.copy(color = LsdTheme.colors.onBar),
            modifier = Modifier
                .padding(end = 20.dp)
                .clickable(
                    role = Role.Button,
                    onClick = navigation::onLoginClick
                )
        )
    }
}
