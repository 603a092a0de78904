/*
 * Draws the login screen in Jetpack Compose from two state streams: the login view model's screen
 * state and the main view model's state, which reports connectivity. Loading shows a spinner,
 * Loaded runs a one-off success side effect, and every other login state draws the input form.
 * When the state is State.Error, an error dialog is drawn over that form. Text edits and the login
 * tap go to the view model. Back, forgotten-password and register taps go to the navigation
 * callbacks.
 */
package cz.valnovia.letosdeckem.features.user.login.presentation

import android.widget.Toast
import androidx.compose.animation.AnimatedVisibility
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.isSystemInDarkTheme
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.wrapContentSize
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material.AlertDialog
import androidx.compose.material.CircularProgressIndicator
import androidx.compose.material.Scaffold
import androidx.compose.material.Text
import androidx.compose.material.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.shadow
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.style.TextDecoration
import androidx.compose.ui.unit.dp
import androidx.compose.ui.zIndex
import com.google.accompanist.systemuicontroller.rememberSystemUiController
import cz.valnovia.letosdeckem.MainScreenState
import cz.valnovia.letosdeckem.MainViewModel
import cz.valnovia.letosdeckem.R
import cz.valnovia.letosdeckem.features.user.login.presentation.model.LoginUserScreenState
import cz.valnovia.letosdeckem.shared.analytics.AnalyticsService
import cz.valnovia.letosdeckem.shared.analytics.events.UserLoginEvent
import cz.valnovia.letosdeckem.shared.core.data.State
import cz.valnovia.letosdeckem.shared.ui.theme.LsdTheme
import cz.valnovia.letosdeckem.shared.ui.theme.BlueDarker
import cz.valnovia.letosdeckem.shared.ui.theme.GrayDarkest
import cz.valnovia.letosdeckem.shared.ui.theme.OrangeDarker
import cz.valnovia.letosdeckem.shared.ui.theme.YellowLightest
import cz.valnovia.letosdeckem.shared.ui.views.NoInternetConnectionDisclaimer
import cz.valnovia.letosdeckem.shared.ui.views.LsdPasswordField
import cz.valnovia.letosdeckem.shared.ui.views.LsdTextField
import cz.valnovia.letosdeckem.shared.ui.views.LsdTopAppBar
import cz.valnovia.letosdeckem.shared.ui.views.PrimaryButton
import cz.valnovia.letosdeckem.shared.ui.views.ToolbarIcon
import org.koin.androidx.compose.koinViewModel

/**
 * The caller must pass the main view model, navigation and analytics service; the login view model
 * defaults to one obtained from Koin.
 */
@Composable
fun LoginUserScreen(
    viewModel: LoginUserViewModel = koinViewModel(),
    mainViewModel: MainViewModel,
    navigation: LoginUserScreenNavigation,
    analyticsService: AnalyticsService
) {
    val systemUiController = rememberSystemUiController()
    // Runs on every recomposition, not once, and asks for dark status bar icons only when the
    // system is not in dark theme.
    systemUiController.setStatusBarColor(LsdTheme.colors.bar, !isSystemInDarkTheme())
    // Each new emission from either stream recomposes the screen with the latest value.
    val state by viewModel.screenStateStream.collectAsState()
    val mainState by mainViewModel.screenStateStream.collectAsState()

    Scaffold(
        topBar = {
            LsdTopAppBar(title = stringResource(id = R.string.login_title), navigationIcon = {
                ToolbarIcon(
                    iconResId = R.drawable.ic_back,
                    contentDescription = stringResource(R.string.general_back),
                    onClick = navigation::onCloseClick
                )
            })
        },
        content = @Composable {
            // Picks what the scaffold body shows from the login request state alone; connectivity
            // only affects the form branch.
            when (state.loginState) {
                is State.Loading -> Box(
                    modifier = Modifier
                        .fillMaxSize()
                        .background(color = YellowLightest),
                    contentAlignment = Alignment.Center
                ) {
                    CircularProgressIndicator(
                        modifier = Modifier.wrapContentSize()
                    )
                }

                is State.Loaded -> {
                    // A successful login logs the analytics event, shows a toast and leaves the
                    // screen, once and not on every recomposition. No content is drawn for this
                    // state.
                    val context = LocalContext.current
                    // Resolved here because stringResource is composable and cannot be called
                    // inside the effect's coroutine.
                    val successText = stringResource(id = R.string.login_login_successful)
                    // Keyed on Unit, so it does not restart while the state stays Loaded; if the
                    // state leaves Loaded and later returns, this branch re-enters composition and
                    // the effect runs again.
                    LaunchedEffect(Unit) {
                        analyticsService.logEvent(UserLoginEvent())
                        Toast.makeText(context, successText, Toast.LENGTH_LONG).show()
                        navigation.onCloseClick()
                    }
                }

                else -> ScaffoldContent(navigation, state, viewModel, mainState)
            }
        }
    )
}

/**
 * Draws the login form, plus an error dialog whenever the current login state is an error; all
 * edits and taps go back to the view model or navigation.
 */
@Composable
private fun ScaffoldContent(
    navigation: LoginUserScreenNavigation,
    state: LoginUserScreenState,
    viewModel: LoginUserViewModel,
    mainState: MainScreenState,
) {
    // The type check lets the dialog text below read the error's message directly.
    if (state.loginState is State.Error) {
        // The empty onDismissRequest means tapping outside the dialog or pressing back does
        // nothing; only OK clears it, through closeErrorDialog.
        AlertDialog(
            onDismissRequest = {},
            confirmButton = {
                TextButton(onClick = {
                    viewModel.closeErrorDialog()
                }) {
                    Text("OK")
                }
            },
            text = {
                Text(
                    text = state.loginState.error.message
                        ?: stringResource(R.string.general_unknown_error),
                    style = LsdTheme.typography.body18.copy(color = BlueDarker)
                )
            }
        )
    }

    Column(
        modifier = Modifier
            .fillMaxSize()
            .background(color = YellowLightest),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        // The offline banner slides in while there is no connection, and the shadow and zIndex
        // draw it above the fields that follow.
        AnimatedVisibility(
            visible = !mainState.isConnectionAvailable,
            modifier = Modifier
                .shadow(4.dp)
                .zIndex(2f),
            content = { OfflineInfo() }
        )
        // Shows the nickname and its validation error from the view model state; input is disabled
        // while offline.
        LsdTextField(
            labelStringResId = R.string.login_nickname_hint,
            value = state.loginInputs.nickname,
            onValueChange = { viewModel.onNicknameChange(it) },
            error = state.loginInputs.nicknameError,
            modifier = Modifier
                .fillMaxWidth()
                .padding(top = 16.dp)
                .padding(horizontal = 32.dp),
            true,
            keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Text),
            enabled = mainState.isConnectionAvailable
        )
        // Mirrors the nickname field for the password, with a smaller top gap so the two fields
        // sit close together.
        LsdPasswordField(
            labelStringResId = R.string.login_password_hint,
            value = state.loginInputs.password,
            onValueChange = { viewModel.onPasswordChange(it) },
            error = state.loginInputs.passwordError,
            modifier = Modifier
                .fillMaxWidth()
                .padding(top = 4.dp)
                .padding(horizontal = 32.dp),
            enabled = mainState.isConnectionAvailable
        )
        // Starts the login request; whether it can be tapped is decided by isLoginButtonEnabled
        // below.
        PrimaryButton(
            text = stringResource(R.string.login_login_action),
            onClick = { viewModel.loginUser() },
            modifier = Modifier
                .fillMaxWidth()
                .padding(top = 4.dp)
                .padding(horizontal = 32.dp),
            enabled = state.isLoginButtonEnabled(mainState)
        )
        // A text link, marked with Role.Button for accessibility services, that opens the
        // forgotten-password flow.
        Text(
            text = stringResource(R.string.login_forgotten_password),
            modifier = Modifier
                .padding(top = 12.dp)
                .padding(horizontal = 32.dp)
                .clickable(
                    onClick = navigation::onForgottenPasswordClick,
                    role = Role.Button
                ),
            style = LsdTheme.typography.body18.copy(
                color = OrangeDarker,
                textDecoration = TextDecoration.Underline
            )
        )

        // Plain caption with no click handler; the link under it handles the tap.
        Text(
            text = stringResource(R.string.login_dont_have_account),
            modifier = Modifier
                .padding(top = 40.dp)
                .padding(horizontal = 32.dp),
            style = LsdTheme.typography.body21.copy(color = GrayDarkest)
        )
        // The register link has no top padding, so it sits directly under the caption above it.
        Text(
            text = stringResource(R.string.login_register_action),
            modifier = Modifier
                .padding(horizontal = 32.dp)
                .clickable(
                    onClick = navigation::onRegisterClick,
                    role = Role.Button
                ),
            style = LsdTheme.typography.body18.copy(
                color = OrangeDarker,
                textDecoration = TextDecoration.Underline
            )
        )
    }
}

/**
 * Offline always gives false, whatever the inputs. Online, both fields must be non-empty and have
 * no validation error. For example, online with nickname "abc", empty password and no errors gives
 * false, because the password is empty.
 */
private fun LoginUserScreenState.isLoginButtonEnabled(mainScreenState: MainScreenState): Boolean {
    return if (!mainScreenState.isConnectionAvailable) {
        false
    } else {
        with(loginInputs) {
            nicknameError == null
                    && nickname.isNotEmpty()
                    && passwordError == null
                    && password.isNotEmpty()
        }
    }

}

/**
 * Wraps the shared no-connection disclaimer with this screen's own message resource.
 */
@Composable
private fun OfflineInfo() {
    NoInternetConnectionDisclaimer(R.string.login_no_internet)
}
