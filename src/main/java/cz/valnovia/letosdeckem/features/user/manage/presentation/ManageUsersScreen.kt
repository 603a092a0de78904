/*
 * Shows the account management screen: the active user with edit and logout buttons, a clickable
 * list of the other stored users to switch to, and an add-user button while fewer than five users
 * exist. ManageUsersScreen collects two state streams, this screen's view model and the shared
 * main view model, and passes both snapshots down to ScaffoldContent and its helpers. User actions
 * go back as calls on ManageUsersViewModel, which publishes new loading, error or loaded states
 * that the next recomposition turns into dialogs, a toast or list changes. When the main state has
 * no user data, the screen navigates back.
 */
package cz.valnovia.letosdeckem.features.user.manage.presentation

import android.widget.Toast
import androidx.compose.animation.Crossfade
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.isSystemInDarkTheme
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.IntrinsicSize
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material.AlertDialog
import androidx.compose.material.Scaffold
import androidx.compose.material.Text
import androidx.compose.material.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.role
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import com.google.accompanist.systemuicontroller.rememberSystemUiController
import cz.valnovia.letosdeckem.MainScreenState
import cz.valnovia.letosdeckem.MainViewModel
import cz.valnovia.letosdeckem.App
import cz.valnovia.letosdeckem.R
import cz.valnovia.letosdeckem.features.user.domain.model.User
import cz.valnovia.letosdeckem.features.user.manage.presentation.model.ManageUsersScreenState
import cz.valnovia.letosdeckem.shared.analytics.AnalyticsService
import cz.valnovia.letosdeckem.shared.analytics.events.UserChangeEvent
import cz.valnovia.letosdeckem.shared.core.data.State
import cz.valnovia.letosdeckem.shared.core.ktx.getPainterWithPlaceholder
import cz.valnovia.letosdeckem.shared.core.presentation.LoadingDialog
import cz.valnovia.letosdeckem.shared.ui.theme.LsdTheme
import cz.valnovia.letosdeckem.shared.ui.theme.BlueDarker
import cz.valnovia.letosdeckem.shared.ui.theme.GrayDarkest
import cz.valnovia.letosdeckem.shared.ui.theme.YellowLightest
import cz.valnovia.letosdeckem.shared.ui.views.LsdTopAppBar
import cz.valnovia.letosdeckem.shared.ui.views.PrimaryButton
import cz.valnovia.letosdeckem.shared.ui.views.SecondaryButton
import cz.valnovia.letosdeckem.shared.ui.views.ToolbarIcon
import org.koin.androidx.compose.koinViewModel

@Composable
fun ManageUsersScreen(
    viewModel: ManageUsersViewModel = koinViewModel(),
    navigation: ManageUsersNavigation,
    mainViewModel: MainViewModel,
    analyticsService: AnalyticsService,
) {
    // The status bar colour is set again on every recomposition; its icons are dark only when the
    // system is in light theme, so they contrast with the bar colour.
    val controller = rememberSystemUiController()
    controller.setStatusBarColor(
        color = LsdTheme.colors.bar,
        darkIcons = isSystemInDarkTheme().not()
    )
    // Reading value from collectAsState makes this composable recompose on each new emission of
    // either stream, so every dialog and list below reflects the latest snapshot.
    val screenState = viewModel.screenStateStream.collectAsState().value
    val mainState = mainViewModel.screenStateStream.collectAsState().value

    Scaffold(topBar = {
        LsdTopAppBar(
            stringResource(R.string.manage_users_title),
            navigationIcon = {
                ToolbarIcon(
                    iconResId = R.drawable.ic_back,
                    contentDescription = stringResource(R.string.general_back),
                    onClick = { navigation.onNavigateBack() },
                )
            },
        )
    }) {
        ScaffoldContent(
            state = screenState,
            navigation = navigation,
            mainState = mainState,
            model = viewModel,
            service = analyticsService,
        )
    }
}

@Composable
private fun ScaffoldContent(
    state: ManageUsersScreenState,
    navigation: ManageUsersNavigation,
    mainState: MainScreenState,
    model: ManageUsersViewModel,
    service: AnalyticsService,
) {
    // Keyed on Unit, so the user list is requested once when this content enters composition, not
    // on every recomposition.
    LaunchedEffect(Unit) { model.getAllUsers() }

    // Whenever the main state has no user data (for example after a logout), the screen navigates
    // back once, not again on each recomposition while that holds.
    if (mainState.userData == null) LaunchedEffect(Unit) { navigation.onNavigateBack() }

    // The switch and logout flows each have their own loading and error state, so both dialogs can
    // be driven independently from the same snapshot.
    if (state.switchUserState.isLoading) LoadingDialog()
    if (state.switchUserState is State.Error) {
        // onDismissRequest does nothing, so tapping outside or pressing back keeps the dialog
        // open; only the OK button clears the error through closeErrorDialog.
        AlertDialog(
            onDismissRequest = {},
            confirmButton = {
                TextButton(onClick = { model.closeErrorDialog() }) {
                    Text(
                        text = stringResource(id = R.string.general_ok),
                        style = LsdTheme.typography.body18.copy(color = BlueDarker)
                    )
                }
            },
            text = {
                Text(
                    text = (state.switchUserState as State.Error).error.message
                        ?: stringResource(id = R.string.general_unknown_error),
                    style = LsdTheme.typography.body18.copy(color = BlueDarker),
                )
            },
        )
    }

    if (state.logoutUserState.isLoading) LoadingDialog()
    if (state.logoutUserState is State.Error) {
        // Same non-dismissable pattern as the switch error, but OK calls closeLogoutErrorDialog so
        // each flow clears only its own error.
        AlertDialog(
            onDismissRequest = {},
            confirmButton = {
                TextButton(onClick = { model.closeLogoutErrorDialog() }) {
                    Text(
                        text = stringResource(id = R.string.general_ok),
                        style = LsdTheme.typography.body18.copy(color = BlueDarker)
                    )
                }
            },
            text = ComposableSingletonsManageUsersScreenKt.logoutErrorText,
        )
    }

    // The toast is raised directly during composition, so the logout state is cleared right after;
    // while it stayed Loaded, every recomposition would show the toast again.
    if (state.logoutUserState is State.Loaded) {
        Toast.makeText(
            LocalContext.current,
            stringResource(id = R.string.manage_users_logout_success),
            Toast.LENGTH_LONG,
        ).show()
        model.clearLogoutState()
    }

    Column(
        modifier = Modifier
            .fillMaxSize()
            .background(YellowLightest)
            .padding(horizontal = 16.dp)
    ) {
        Text(
            text = stringResource(R.string.manage_users_active_user).uppercase(),
            modifier = Modifier
                .fillMaxWidth()
                .padding(top = 16.dp),
            style = LsdTheme.typography.label16.copy(color = GrayDarkest),
        )

        // With no user data the name falls back to the unknown-user text and the avatar is
        // requested for id 0.
        ProfilePictureWithName(
            name = mainState.userData?.login ?: stringResource(R.string.manage_users_unknown_user),
            id = mainState.userData?.id ?: 0L
        )

        Row(
            modifier = Modifier
                .fillMaxWidth()
                .height(IntrinsicSize.Max)
                .padding(horizontal = 32.dp),
            horizontalArrangement = Arrangement.spacedBy(16.dp),
            verticalAlignment = Alignment.Top
        ) {
            SecondaryButton(
                text = stringResource(R.string.manage_users_edit),
                onClick = navigation::onEditClick,
                modifier = Modifier
                    .height(41.dp)
                    .weight(1f)
            )
            // Logout uses the active user's id, or 0 when the main state holds no user data.
            SecondaryButton(
                text = stringResource(R.string.manage_users_logout),
                onClick = {
                    model.logoutUser(mainState.userData?.id ?: 0L)
                },
                modifier = Modifier
                    .height(41.dp)
                    .weight(1f)
            )
        }


        SwitchUserSection(state, mainState, model, service)


        // Counts all loaded users, the active one included; while no data is present the count is
        // 0.
        val numberOfUsers = state.allUsers.data?.size ?: 0

        // The add-user area is left out until user data exists, so the button does not appear
        // before the count is known.
        if (state.allUsers.data != null) {
            // Crossfade animates between showing and hiding the button as the count crosses the
            // limit: with 4 users the target is true and the button fades in, while a fifth user
            // makes it false and the button fades out.
            Crossfade(targetState = numberOfUsers < 5) { animation ->
                if (animation) {
                    PrimaryButton(
                        text = stringResource(R.string.manage_users_add_user),
                        onClick = { navigation.onAddUserClick() },
                        modifier = Modifier
                            .fillMaxWidth()
                            .padding(top = 47.dp)
                            .padding(horizontal = 16.dp),
                    )
                }

            }

        }


    }
}

/**
 * Lists every loaded user except the one whose id matches the active user, each as a clickable row
 * that starts a switch.
 */
@Composable
private fun SwitchUserSection(
    state: ManageUsersScreenState,
    mainState: MainScreenState,
    model: ManageUsersViewModel,
    service: AnalyticsService,
) {
    Text(
        text = stringResource(R.string.manage_users_switch_to_user).uppercase(),
        modifier = Modifier
            .fillMaxWidth()
            .padding(top = 47.dp),
        style = LsdTheme.typography.label16.copy(color = GrayDarkest),
    )

    // Only a fully loaded list is shown here; while loading or after an error only the section
    // heading appears.
    if (state.allUsers is State.Loaded) {
        (state.allUsers as State.Loaded).data.forEach { user ->
            if (user.id != mainState.userData?.id) {
                ProfilePictureWithName(
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(top = 10.dp)
                        .clickable {

                            // The analytics event is logged before the switch request, so it is
                            // recorded even if the switch later fails.
                            service.logEvent(UserChangeEvent())

                            // The result of the switch is not handled here; it returns through
                            // switchUserState as the loading dialog or the error dialog above.
                            model.switchUser(user)

                        }
                        .semantics { role = Role.Button },
                    user.login,
                    user.id,
                )
            }
        }
    }

}

/**
 * Draws a user's avatar next to their login; the avatar is fetched by user id alone, so rows for
 * the same id always load the same image.
 */
@Composable
private fun ProfilePictureWithName(
    modifier: Modifier = Modifier,
    name: String,
    id: Long,
) {
    Row(
        modifier = modifier,
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.Start,
    ) {
        Image(
            painter = getPainterWithPlaceholder("${App.backendUrlOr("https://api.example/dp/")}rest/Avatar/avatar/${id}"),
            contentDescription = null,
            modifier = Modifier
                .height(40.dp)
                .width(40.dp)
                .clip(CircleShape),
            contentScale = ContentScale.Crop,
        )

        // Long logins are cut to one line with an ellipsis so the row height stays fixed next to
        // the avatar.
        Text(
            text = name,
            modifier = Modifier.padding(start = 4.dp),
            style = LsdTheme.typography.label18.copy(color = GrayDarkest),
            overflow = TextOverflow.Ellipsis,
            maxLines = 1
        )
    }
}
