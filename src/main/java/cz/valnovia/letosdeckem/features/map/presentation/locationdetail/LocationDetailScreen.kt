package cz.valnovia.letosdeckem.features.map.presentation.locationdetail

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
import cz.valnovia.letosdeckem.shared.ui.views.ToolbarIcon

@Composable
internal fun LocationDetailBackIcon(navigation: LocationDetailNavigation) {
    // Back navigation is delegated to the host, so this icon holds no back-stack logic of its own.
    ToolbarIcon(drawable = R.drawable.ic_back,
        description = stringResource(R.string.general_back),
        onClick = navigation::onNavigateBackClick)
}

@Composable
internal fun RowScope.LocationDetailTopBarActions(
    mainState: MainScreenState,
    navigation: LocationDetailNavigation,
) {
    val loggedUser = mainState.userData
    // A non-null userData counts as logged in; otherwise a login link is shown in its place.
    if (loggedUser != null) {
        ProfileSection(userData = loggedUser,
            title = "",
            onUserDetail = navigation::onManageUsersClick)
    } else {
        Text(text = stringResource(R.string.general_login),
            style = LsdTheme.typography.label18.copy(color = LsdTheme.colors.onBar),
            modifier = Modifier.padding(end = 20.dp).clickable(role = Role.Button, onClick = {
                navigation.onLoginClick()
            }))
    }
}
