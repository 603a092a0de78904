/*
 * Renders the forgotten-password flow: a form that asks for an email address and, once the reset
 * request has loaded, a success view with a login button. ForgottenPasswordScreen collects the
 * screen state from ForgottenPasswordViewModel and the connection status from MainViewModel, then
 * picks which view to show. ScaffoldContent passes text edits and the send click back to the view
 * model, overlays a loading or error dialog on the form, and maps each error type to its own
 * message. The send button and the email field depend on both states, so going offline disables
 * input even when the form itself is valid.
 */
package cz.valnovia.letosdeckem.features.user.forgottenpassword.presentation

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.foundation.background
import androidx.compose.foundation.isSystemInDarkTheme
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material.Scaffold
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.shadow
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.zIndex

import com.google.accompanist.systemuicontroller.rememberSystemUiController

import cz.valnovia.letosdeckem.MainScreenState
import cz.valnovia.letosdeckem.MainViewModel
import cz.valnovia.letosdeckem.R
import cz.valnovia.letosdeckem.features.user.forgottenpassword.presentation.model.ForgottenPasswordScreenState
import cz.valnovia.letosdeckem.shared.core.data.State
import cz.valnovia.letosdeckem.shared.core.presentation.CommonErrorDialog
import cz.valnovia.letosdeckem.shared.core.presentation.LoadingDialog
import cz.valnovia.letosdeckem.shared.domain.errors.ResetPasswordEmailException
import cz.valnovia.letosdeckem.shared.domain.errors.ResetPasswordServerOrClientException
import cz.valnovia.letosdeckem.shared.domain.errors.ResetPasswordServerUnreachableException
import cz.valnovia.letosdeckem.shared.ui.theme.LsdTheme
import cz.valnovia.letosdeckem.shared.ui.theme.GreenDarker
import cz.valnovia.letosdeckem.shared.ui.theme.GrayDarkest
import cz.valnovia.letosdeckem.shared.ui.theme.YellowLightest
import cz.valnovia.letosdeckem.shared.ui.views.LsdTextField
import cz.valnovia.letosdeckem.shared.ui.views.LsdTopAppBar
import cz.valnovia.letosdeckem.shared.ui.views.PrimaryButton
import cz.valnovia.letosdeckem.shared.ui.views.ToolbarIcon

import org.koin.androidx.compose.koinViewModel

@Composable
fun ForgottenPasswordScreen(viewModel: ForgottenPasswordViewModel = koinViewModel(),
                            mainViewModel: MainViewModel,
                            navigation: ForgottenPasswordNavigation) {
    val systemUiController = rememberSystemUiController()

    // This call runs on every recomposition. Dark icons are requested only in the light system
    // theme, so the icons stay readable against the bar colour.
    systemUiController.setStatusBarColor(color = LsdTheme.colors.bar,
        darkIcons = !isSystemInDarkTheme())

    // collectAsState makes this composable recompose whenever either stream emits, and .value
    // takes the current snapshot of each.
    val state = viewModel.screenStateStream.collectAsState().value
    val mainState = mainViewModel.screenStateStream.collectAsState().value
    Scaffold(
        topBar = {
            LsdTopAppBar(title = stringResource(id = R.string.forgotten_password_title),
                navigationIcon = {
                    ToolbarIcon(iconResId = R.drawable.ic_back, contentDescription = stringResource(id = R.string.general_back), onClick = {
                        navigation.onNavigateBack()
                    })
                })
        }
    ) {
        // Only State.Loaded switches to the success view. Loading, error and any other state keep
        // the form on screen, so dialogs appear over it and the typed email is kept.
        when {
            state.forgottenPasswordState is State.Loaded -> {
                ResetPasswordMailSent(navigation = navigation)
            }
            else -> {
                // Input for email address
                ScaffoldContent(viewModel, state, mainState)
            }
        }
    }
}

@Composable
private fun ScaffoldContent(model: ForgottenPasswordViewModel, state: ForgottenPasswordScreenState, mainState: MainScreenState) {

    // Loading screen
    if (state.forgottenPasswordState.isLoading) {
        // The dialog is composed alongside the form rather than replacing it, so the column below
        // is still built while a request is in flight.
        LoadingDialog()
    }

    // Error screen
    if (state.forgottenPasswordState is State.Error) {
        // The first matching branch wins. Any error that is not one of the three reset-password
        // types falls back to the generic message, and every dialog closes through
        // closeErrorDialog, which is the view model's way of leaving the error state.
        when(state.forgottenPasswordState.error) {
            is ResetPasswordServerUnreachableException -> CommonErrorDialog(errorText = stringResource(id = R.string.general_error_server_unreachable), onCloseClick = { model.closeErrorDialog() })
            is ResetPasswordServerOrClientException -> CommonErrorDialog(errorText = stringResource(id = R.string.general_error_server_error), onCloseClick = { model.closeErrorDialog() })
            is ResetPasswordEmailException -> CommonErrorDialog(errorText = stringResource(id = R.string.forgotten_password_send_error), onCloseClick = { model.closeErrorDialog() })
            else -> CommonErrorDialog(errorText = stringResource(id = R.string.general_error_common), onCloseClick = { model.closeErrorDialog() })
        }
    }

    // The background fills the whole screen, so the form area is painted even when its content is
    // short.
    Column(
        modifier = Modifier
            .fillMaxSize()
            .background(color = YellowLightest),
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        // Online/offline state
        AnimatedVisibility(visible = !mainState.isConnectionAvailable,
            modifier = Modifier
                .shadow(4.dp)
                .zIndex(2f),
            content = ComposableSingletonsForgottenPasswordScreenKt.noInternetDisclaimer)

        // This instruction text is the first item under the offline content, and its padding
        // matches the horizontal inset of the field and button below.
        Text(
            text = stringResource(id = R.string.forgotten_password_insert_your_mail),
            modifier = Modifier
                .padding(top = 16.dp)
                .padding(horizontal = 32.dp)
                .fillMaxWidth(),
            textAlign = TextAlign.Center,
            style = LsdTheme.typography.body21.copy(color = GrayDarkest))

        /* Email */
        LsdTextField(
            labelStringResId = R.string.registration_email_hint,
            value = state.forgottenPasswordInput.email,
            onValueChange = {
                model.onEmailChange(it)
            },
            error = state.forgottenPasswordInput.emailError,
            modifier = Modifier
                .fillMaxWidth()
                .padding(horizontal = 32.dp)
                .padding(top = 16.dp),
            singleLine = true,
            keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Email),
            enabled = mainState.isConnectionAvailable
        )

        // The text field above is disabled only while offline, but the button has stricter rules.
        // See isResetButtonEnabled.
        val resetButtonEnabled = state.isResetButtonEnabled(mainState)

        // Send button
        PrimaryButton(
            text = stringResource(id = R.string.forgotten_password_send),
            onClick = {
                model.sendResetPasswordEmail()
            },
            modifier = Modifier
                .fillMaxWidth()
                .padding(horizontal = 32.dp)
                .padding(top = 5.dp),
            enabled = resetButtonEnabled
        )
    }
}

/**
 * This view is shown in place of the form after the request succeeds. Its only action is the login
 * navigation callback, and it has no path back to the form except the top bar's back icon.
 */
@Composable
private fun ResetPasswordMailSent(navigation: ForgottenPasswordNavigation) {
    Column(
        modifier = Modifier
            .fillMaxSize()
            .background(color = YellowLightest)
            .padding(horizontal = 32.dp),
        horizontalAlignment = Alignment.CenterHorizontally
    ) {

        Text(
            text = stringResource(id = R.string.forgotten_password_success_instructions_sent),
            modifier = Modifier
                .padding(top = 16.dp)
                .fillMaxWidth(),
            textAlign = TextAlign.Center,
            style = LsdTheme.typography.header39.copy(color = GreenDarker))

        // This is the secondary line under the green header, styled like the form's instruction
        // text.
        Text(
            text = stringResource(id = R.string.forgotten_password_success_check_your_email),
            modifier = Modifier
                .padding(top = 16.dp)
                .fillMaxWidth(),
            textAlign = TextAlign.Center,
            style = LsdTheme.typography.body21.copy(color = GrayDarkest))

        // Login button
        PrimaryButton(
            text = stringResource(id = R.string.login_login_action),
            onClick = {
                navigation.onLoginClick()
            },
            modifier = Modifier
                .fillMaxWidth()
                .padding(top = 16.dp)
        )
    }
}

private fun ForgottenPasswordScreenState.isResetButtonEnabled(mainState: MainScreenState): Boolean {
    val isOnline = mainState.isConnectionAvailable

    return if (!isOnline) {
        false
    } else {
        // isNotEmpty does not trim, so an email of only spaces enables the button unless the view
        // model has set emailError for it.
        this.forgottenPasswordInput.email.isNotEmpty() && this.forgottenPasswordInput.emailError == null
    }
}
