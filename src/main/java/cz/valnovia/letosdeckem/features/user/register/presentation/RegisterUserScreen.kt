/*
 * Renders the registration form from two state streams: RegisterUserViewModel's screen state and
 * MainViewModel's connectivity state. Both are collected as Compose state, so each emission
 * recomposes the screen. RegisterUserScreen picks a body from registrationState: a spinner while
 * Loading, a success message plus analytics once Loaded, and the editable form for every other
 * state, where Error also raises a dialog over the form. Each edit or switch toggle is forwarded
 * to a view model method, and the shown values come back only through the next state emission, not
 * from local Compose state. While the connection is unavailable, the inputs and the register
 * button are disabled, and isRegistrationButtonEnabled also gates submission on field errors,
 * empty fields and the agreement switch.
 */
package cz.valnovia.letosdeckem.features.user.register.presentation

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.isSystemInDarkTheme
import androidx.compose.foundation.layout.*
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.text.ClickableText
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.AlertDialog
import androidx.compose.material.CircularProgressIndicator
import androidx.compose.material.Scaffold
import androidx.compose.material.Text
import androidx.compose.material.TextButton
import androidx.compose.material3.Switch
import androidx.compose.material3.SwitchDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.shadow
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.withStyle
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.zIndex
import com.google.accompanist.systemuicontroller.rememberSystemUiController
import cz.valnovia.letosdeckem.MainScreenState
import cz.valnovia.letosdeckem.MainViewModel
import cz.valnovia.letosdeckem.R
import cz.valnovia.letosdeckem.features.user.register.presentation.model.RegisterUserScreenState
import cz.valnovia.letosdeckem.features.user.register.presentation.ComposableSingletonsRegisterUserScreen.ConnectionErrorView
import cz.valnovia.letosdeckem.shared.analytics.AnalyticsService
import cz.valnovia.letosdeckem.shared.analytics.events.ScreenType
import cz.valnovia.letosdeckem.shared.analytics.events.ScreenViewEvent
import cz.valnovia.letosdeckem.shared.analytics.events.UserRegisteredEvent
import cz.valnovia.letosdeckem.shared.core.data.State
import cz.valnovia.letosdeckem.shared.ui.theme.*
import cz.valnovia.letosdeckem.shared.ui.theme.LsdTheme
import cz.valnovia.letosdeckem.shared.ui.views.*
import org.koin.androidx.compose.koinViewModel

/**
 * Only viewModel has a default, resolved through Koin. The main view model, navigation callbacks
 * and analytics service must be supplied by the caller.
 */
@Composable
fun RegisterUserScreen(
    viewModel: RegisterUserViewModel = koinViewModel(),
    mainViewModel: MainViewModel,
    navigation: RegisterUserScreenNavigation,
    analyticsService: AnalyticsService
) {
    val systemUiController = rememberSystemUiController()

    // This runs on every recomposition of this function, not once. Status bar icons are dark when
    // the system is in light theme and light in dark theme, so they contrast with the bar color.
    systemUiController.setStatusBarColor(
        color = LsdTheme.colors.bar,
        darkIcons = !isSystemInDarkTheme()
    )

    // Reading .value during composition subscribes this function, so any new emission from either
    // stream recomposes the whole screen.
    val state = viewModel.screenStateStream.collectAsState().value
    val mainState = mainViewModel.screenStateStream.collectAsState().value

    Scaffold(
        topBar = {
            LsdTopAppBar(
                title = stringResource(id = R.string.registration_title),
                navigationIcon = {
                    ToolbarIcon(
                        iconResId = R.drawable.ic_back,
                        contentDescription = stringResource(id = R.string.general_back),
                        onClick = {
                            if(state.registrationState is State.Loaded) {
                                // Once registration has loaded, the back icon follows the
                                // post-registration route instead of plain back navigation,
                                // because the form behind the success view is no longer
                                // meaningful.
                                navigation.onNavigateAfterSuccessfulRegistration()
                            } else {
                                navigation.onNavigateBack()
                            }
                        }
                    )
                }
            )
        }
    ) {
        // Binding the subject lets each branch use the smart-cast state. The else branch covers
        // every state that is neither Loading nor Loaded, including Error, so the form stays
        // visible under the error dialog.
        when (val registrationState = state.registrationState) {
            is State.Loading -> Box(
                modifier = Modifier
                    .fillMaxSize()
                    .background(YellowLightest),
                contentAlignment = Alignment.Center
            ) {
                CircularProgressIndicator(modifier = Modifier.wrapContentSize())
            }
            is State.Loaded -> {
                // Logged once when this branch enters composition, not on every recomposition.
                LaunchedEffect(Unit) {
                    analyticsService.logEvent(UserRegisteredEvent())
                    analyticsService.logViewEvent(ScreenViewEvent(screenType = ScreenType.REGISTRATION_SUCCESS), true)
                }
                RegistrationSuccess()
            }
            else -> ScaffoldContent(navigation, viewModel, state, mainState)
        }
    }
}

/**
 * The state arguments are read-only snapshots; every change the user makes is sent to viewModel
 * and comes back as a new state.
 */
@Composable
private fun ScaffoldContent(
    navigation: RegisterUserScreenNavigation,
    viewModel: RegisterUserViewModel,
    state: RegisterUserScreenState,
    mainState: MainScreenState
) {

    // The dialog is drawn in the same composition as the form, not instead of it. onDismissRequest
    // does nothing, so tapping outside or pressing back leaves it open, and only the OK button's
    // closeErrorDialog call acts on it.
    if( state.registrationState is State.Error ) {
        AlertDialog(
            onDismissRequest = {},
            confirmButton = {
                TextButton(onClick = {viewModel.closeErrorDialog()}) {
                    Text(stringResource(R.string.general_ok))
                }
            },
            text = {
                Text(
                    text = state.registrationState.error.message ?: stringResource(id = R.string.general_unknown_error),
                    style = LsdTheme.typography.body18.copy(color = BlueDarker)
                )
            }
        )
    }


    // verticalScroll lets the form grow taller than the screen. imePadding adds room for the
    // on-screen keyboard so lower fields, such as email, can still be scrolled into view.
    Column(
        modifier = Modifier
            .fillMaxSize()
            .background(YellowLightest)
            .verticalScroll(rememberScrollState())
            .imePadding(),
        horizontalAlignment = Alignment.CenterHorizontally
    ) {

        // The offline banner is given a shadow and a zIndex of 2 so it draws above the fields
        // while it animates in and out.
        AnimatedVisibility(
            visible = !mainState.isConnectionAvailable,
            modifier = Modifier.shadow(4.dp).zIndex(2f)
        ) {
            ConnectionErrorView()
        }

        LsdTextField(
            labelStringResId = R.string.registration_nickname_hint,
            value = state.registrationInputs.nickname,
            onValueChange = { viewModel.onNicknameChange(it) },
            error = state.registrationInputs.nicknameError,
            modifier = Modifier
                .fillMaxWidth()
                .padding(horizontal = 32.dp)
                .padding(top = 16.dp)
                .onFocusChanged {
                    // Validate nickname availability once the field loses focus
                    if (!it.isFocused) {
                        // This runs on every focus callback that reports the field as unfocused,
                        // not only after the nickname was edited, so the availability check can
                        // repeat with unchanged input.
                        viewModel.checkAvailableNickname()
                    }
                },
            singleLine = true,
            keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Text),
            enabled = mainState.isConnectionAvailable
        )

        // The password field keeps LsdPasswordField's own defaults for line and keyboard options;
        // only label, value, error, spacing and enabled state are set here.
        LsdPasswordField(
            labelStringResId = R.string.registration_password_hint,
            value = state.registrationInputs.password,
            onValueChange = { viewModel.onPasswordChange(it) },
            error = state.registrationInputs.passwordError,
            modifier = Modifier
                .fillMaxWidth()
                .padding(horizontal = 32.dp)
                .padding(top = 4.dp),
            enabled = mainState.isConnectionAvailable
        )

        LsdTextField(
            labelStringResId = R.string.registration_email_hint,
            value = state.registrationInputs.email,
            onValueChange = { viewModel.onEmailChange(it) },
            error = state.registrationInputs.emailError,
            modifier = Modifier
                .fillMaxWidth()
                .padding(horizontal = 32.dp)
                .padding(top = 4.dp),
            singleLine = true,
            keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Email),
            enabled = mainState.isConnectionAvailable
        )

        SectionMarketing(viewModel, state, mainState, navigation)

        SectionAgreement(viewModel, state, mainState, navigation)

        // This is recomputed on every recomposition from the current snapshots, so the button
        // follows validation results and connectivity as they change.
        val enabled = isRegistrationButtonEnabled(state, mainState)
        // The click passes no values; registerUser works from the inputs the view model already
        // holds.
        PrimaryButton(
            onClick = { viewModel.registerUser() },
            modifier = Modifier
                .fillMaxWidth()
                .padding(horizontal = 32.dp)
                .padding(top = 29.dp),
            text = stringResource(id = R.string.registration_action),
            enabled = enabled
        )
    }
}

/**
 * This is the required consent row: link text with a switch. While the switch is off, a warning
 * row appears below it; once on, a 35dp spacer takes its place, keeping the section's height
 * roughly stable.
 */
@Composable
private fun SectionAgreement(
    viewModel: RegisterUserViewModel,
    state: RegisterUserScreenState,
    mainState: MainScreenState,
    navigation: RegisterUserScreenNavigation
) {
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .padding(horizontal = 32.dp)
            .padding(top = 15.dp)
    ) {
        Row(
            modifier = Modifier.fillMaxWidth(),
            verticalAlignment = Alignment.CenterVertically
        ) {
            val annotatedText = buildAnnotatedString {
                append(stringResource(id = R.string.registration_switch_agreement_part1) + " ")
                // The annotation is never popped, so it covers everything appended after it, i.e.
                // part2 up to the end of the string. Part1 and its trailing space carry no
                // annotation.
                pushStringAnnotation(
                    tag = "terms",
                    annotation = "https://kids-portal.example/ochrana-soukromi/souhlas-se-zpracovanim-osobnich-udaju-ditete?utm_source=app_let_soutez&utm_medium=referral "
                )
                withStyle(style = SpanStyle(color = Link)) {
                    append(stringResource(id = R.string.registration_switch_agreement_part2))
                }
            }
            // A tap is resolved by asking for "terms" annotations covering the tapped character
            // offset. For example, if part1 plus its space is 10 characters long, a tap at offset
            // 4 finds nothing and is ignored, while offset 12 yields the stored URL, which is
            // handed to navigation.
            ClickableText(
                text = annotatedText, onClick = { offset ->
                    annotatedText
                        .getStringAnnotations("terms", offset, offset)
                        .firstOrNull()
                        ?.let { stringAnnotation ->
                            navigation.onExternalUrlClick(url = stringAnnotation.item)
                        }
                },
                modifier = Modifier.weight(1f),
                style = LsdTheme.typography.body17.copy(color = Color.Black, letterSpacing = (-0.41).sp)
            )
            // The switch has no local state: it shows agreementState and only flips after the view
            // model emits the updated value.
            Switch(
                checked = state.registrationInputs.agreementState,
                onCheckedChange = { viewModel.onAgreementChange(it) },
                modifier = Modifier.padding(end = 16.dp),
                colors = SwitchDefaults.colors(checkedTrackColor = BasicGreen),
                enabled = mainState.isConnectionAvailable
            )
        }
        // The warning depends only on the switch, so it is shown from the first frame, before the
        // user has touched anything.
        if (!state.registrationInputs.agreementState) {
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(top = 16.dp),
                verticalAlignment = Alignment.CenterVertically
            ) {
                Image(
                    painter = painterResource(id = R.drawable.ic_alert),
                    contentDescription = stringResource(id = R.string.accessibility_error),
                    modifier = Modifier
                        .padding(horizontal = 2.dp)
                        .width(14.dp)
                )

                Text(
                    text = stringResource(id = R.string.registration_agreement_error),
                    style = LsdTheme.typography.label14.copy(color = LsdTheme.colors.basicRed)
                )
            }
        } else {
            Spacer(modifier = Modifier.height(35.dp))
        }
    }
}

/**
 * This is the optional newsletter consent. It has the same link-and-switch layout as the agreement
 * section but uses the "marketing" tag. It has no warning row, because marketingState does not
 * affect whether registration is allowed.
 */
@Composable
private fun SectionMarketing(
    viewModel: RegisterUserViewModel,
    state: RegisterUserScreenState,
    mainState: MainScreenState,
    navigation: RegisterUserScreenNavigation
) {
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .padding(horizontal = 32.dp)
            .padding(top = 15.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        val annotatedText = buildAnnotatedString {
            append(stringResource(id = R.string.registration_switch_newsletter_part1) + " ")
            pushStringAnnotation(
                tag = "marketing",
                annotation = "https://kids-portal.example/ochrana-soukromi/souhlas-se-zasilanim-newsletteru?utm_source=app_let_soutez&utm_medium=referral "
            )
            withStyle(style = SpanStyle(color = Link)) {
                append(stringResource(id = R.string.registration_switch_newsletter_part2))
            }
        }
        // Taps outside the annotated part2 span find no "marketing" annotation, so firstOrNull
        // returns null and nothing happens.
        ClickableText(
            text = annotatedText, onClick = { offset ->
                annotatedText
                    .getStringAnnotations("marketing", offset, offset)
                    .firstOrNull()
                    ?.let { stringAnnotation ->
                        navigation.onExternalUrlClick(url = stringAnnotation.item)
                    }
            },
            modifier = Modifier.weight(1f),
            style = LsdTheme.typography.body17.copy(color = Color.Black, letterSpacing = (-0.41).sp)
        )
        Switch(
            checked = state.registrationInputs.marketingState,
            onCheckedChange = { viewModel.onMarketingAgreementChange(it) },
            modifier = Modifier.padding(end = 16.dp),
            colors = SwitchDefaults.colors(checkedTrackColor = BasicGreen),
            enabled = mainState.isConnectionAvailable
        )
    }
}


/**
 * The success view has no buttons of its own. The user leaves through the top bar's back icon,
 * which routes to onNavigateAfterSuccessfulRegistration while the state is Loaded.
 */
@Composable
private fun RegistrationSuccess() {
    Column(
        modifier = Modifier
            .fillMaxSize()
            .background(color = YellowLightest)
            .padding(horizontal = 32.dp)
    ) {
        Text(
            modifier = Modifier
                .padding(top = 16.dp)
                .fillMaxWidth(),
            text = stringResource(id = R.string.registration_success_success),
            style = LsdTheme.typography.header39.copy(color = GreenDarker),
            textAlign = TextAlign.Center,
        )
        Text(
            modifier = Modifier
                .padding(top = 16.dp)
                .fillMaxWidth(),
            text = stringResource(id = R.string.registration_success_disclaimer),
            textAlign = TextAlign.Center,
            style = LsdTheme.typography.body21.copy(color = GrayDarkest),
        )
    }
}

/**
 * Loss of connectivity disables the button whatever the inputs hold. Otherwise, each text field
 * must be non-empty with a null error, and the agreement must be on. For example, a nickname,
 * password and email with no errors but the agreement off gives false, and switching the agreement
 * on gives true. Empty fields whose errors are still null also give false, because validation may
 * not have run yet.
 */
private fun isRegistrationButtonEnabled(
    state: RegisterUserScreenState,
    mainState: MainScreenState
): Boolean {

    if (!mainState.isConnectionAvailable) {
        return false
    }

    val inputs = state.registrationInputs

    // marketingState is deliberately absent, so the newsletter switch never blocks registration.
    return inputs.nicknameError == null && inputs.nickname.isNotEmpty()
            && inputs.passwordError == null && inputs.password.isNotEmpty()
            && inputs.emailError == null && inputs.email.isNotEmpty()
            && inputs.agreementState
}
