/*
 * Builds the code-entry screen in Jetpack Compose: CodesScreen reads snapshots from CodesViewModel
 * and MainViewModel and shows either a login prompt or ScaffoldContent. ScaffoldContent asks the
 * view model whether the contest is running, then shows a spinner, an error, the contest-ended
 * page or the code-entry page depending on the State it gets back. The code-entry page calls
 * fetchData when the user data changes and passes typed text and submit taps back to
 * CodesViewModel. It reacts to submitCodeState with a loading dialog, an error dialog, or an
 * analytics event followed by navigation to the success screen. Connectivity from MainScreenState
 * controls whether the text field and send button are enabled, and the acquired-codes list and
 * locks row are drawn from acquiredCodesState.
 */
package cz.valnovia.letosdeckem.features.codes.presentation

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.isSystemInDarkTheme
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.imePadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.wrapContentSize
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.CircularProgressIndicator
import androidx.compose.material.Scaffold
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.shadow
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.zIndex
import com.google.accompanist.systemuicontroller.rememberSystemUiController
import org.koin.androidx.compose.koinViewModel
import cz.valnovia.letosdeckem.R
import cz.valnovia.letosdeckem.MainScreenState
import cz.valnovia.letosdeckem.MainViewModel
import cz.valnovia.letosdeckem.features.codes.presentation.model.CodesScreenState
import cz.valnovia.letosdeckem.shared.analytics.AnalyticsService
import cz.valnovia.letosdeckem.shared.analytics.events.CodeSubmittedEvent
import cz.valnovia.letosdeckem.shared.core.data.State
import cz.valnovia.letosdeckem.shared.core.presentation.CommonErrorDialog
import cz.valnovia.letosdeckem.shared.core.presentation.LoadingDialog
import cz.valnovia.letosdeckem.shared.ui.theme.LsdTheme
import cz.valnovia.letosdeckem.shared.ui.theme.BlueDarker
import cz.valnovia.letosdeckem.shared.ui.theme.GrayDarkest
import cz.valnovia.letosdeckem.shared.ui.views.DefaultLoading
import cz.valnovia.letosdeckem.shared.ui.views.LoginRequired
import cz.valnovia.letosdeckem.shared.ui.views.Locks2025
import cz.valnovia.letosdeckem.shared.ui.views.LsdTextField
import cz.valnovia.letosdeckem.shared.ui.views.LsdTopAppBar
import cz.valnovia.letosdeckem.shared.ui.views.NoInternetAnimatedItem
import cz.valnovia.letosdeckem.shared.ui.views.PrimaryButton
import cz.valnovia.letosdeckem.shared.ui.views.ProfileSection

/**
 * Koin supplies the view model by default, while MainViewModel, navigation and the analytics
 * service must be passed in. Every screen-level decision below reads the two snapshots collected
 * here, so any recomposition of this function re-evaluates both the login branch and the contest
 * branches.
 */
@Composable
fun CodesScreen(
    viewModel: CodesViewModel = koinViewModel(),
    mainViewModel: MainViewModel,
    navigation: CodesScreenNavigation,
    analyticsService: AnalyticsService,
) {
    val systemUiController = rememberSystemUiController()
    // This runs on every recomposition, not once. The status bar takes the theme's bar color, with
    // dark icons under a light system theme and light icons under a dark one.
    systemUiController.setStatusBarColor(
        color = LsdTheme.colors.bar,
        darkIcons = !isSystemInDarkTheme()
    )

    // collectAsState subscribes to each stream and recomposes this function on every emission.
    // Reading .value takes the current snapshot, so state and mainState are plain values for the
    // rest of this pass.
    val state = viewModel.screenStateStream.collectAsState().value
    val mainState = mainViewModel.screenStateStream.collectAsState().value

    Scaffold(
        topBar = {
            LsdTopAppBar(
                title = stringResource(R.string.codes_title),
                actions = {
                    if (mainState.userData?.login.isNullOrEmpty().not()) {
                        // This appears only when the user's login is neither null nor empty, so a
                        // user with a blank login gets no profile entry. Tapping it goes to user
                        // management.
                        ProfileSection(
                            user = mainState.userData,
                            contentDescription = "",
                            onClick = {
                                navigation.onManageUsersClick()
                            }
                        )
                    }
                }
            )
        }
    ) { paddings ->
        if (mainState.userData == null) {
            // When userData is null the whole body is this prompt. ScaffoldContent and its effects
            // are then not composed, so checkContestRunning is not called until a user exists.
            LoginRequired(
                modifier = Modifier
                    .fillMaxSize(),
                onLoginClick = {
                    navigation.onLoginClick()
                },
                onRegisterClick = {
                    navigation.onRegistrationClick()
                },
                onForgottenPasswordClick = {
                    navigation.onForgottenPasswordClick()
                }
            )
        } else {
            // The light-blue background modifier is passed down and reused by whichever branch
            // ScaffoldContent picks, so every content state shares it.
            ScaffoldContent(
                modifier = Modifier
                    .background(LsdTheme.colors.lightBlueSurface),
                navigation = navigation,
                state = state,
                model = viewModel,
                mainState = mainState,
                analyticsService = analyticsService
            )
        }
    }
}

/**
 * Chooses the body from state.contestIsRunning. It is composed only while mainState.userData is
 * non-null.
 */
@Composable
private fun ScaffoldContent(
    modifier: Modifier = Modifier,
    navigation: CodesScreenNavigation,
    state: CodesScreenState,
    model: CodesViewModel,
    mainState: MainScreenState,
    analyticsService: AnalyticsService
) {
    // The Unit key means this runs once each time the composable enters composition. Because the
    // logged-out branch removes this composable, a later login re-enters it and repeats the
    // contest check.
    LaunchedEffect(Unit) {
        model.checkContestRunning()
    }
    // Idle and Loading both show a centered spinner, Loaded picks one of the two pages by the
    // boolean it carries, and Error shows a fixed message.
    when (state.contestIsRunning) {
        is State.Idle,
        State.Loading -> {
            Box(
                modifier = modifier.fillMaxSize(),
                contentAlignment = Alignment.Center
            ) {
                CircularProgressIndicator(
                    modifier = Modifier.wrapContentSize()
                )
            }
        }

        is State.Loaded -> {
            // For example, Loaded(true) opens the code-entry page and Loaded(false) opens the
            // contest-ended page.
            if (state.contestIsRunning.data) {
                ContestIsRunning(
                    modifier = modifier,
                    navigation = navigation,
                    state = state,
                    model = model,
                    mainState = mainState,
                    analyticsService = analyticsService
                )
            } else {
                ContestIsNotRunning(
                    modifier = modifier,
                )
            }
        }

        is State.Error -> {
            // The text comes from a generic resource, not from the error's own message. Nothing in
            // this branch calls checkContestRunning again, so the error stays until
            // ScaffoldContent re-enters composition.
            Box(
                modifier = modifier.fillMaxSize(),
                contentAlignment = Alignment.Center
            ) {
                Column(
                    modifier = modifier
                        .fillMaxWidth()
                        .padding(horizontal = 32.dp),
                    horizontalAlignment = Alignment.CenterHorizontally
                ) {
                    Image(
                        painter = painterResource(R.drawable.ic_alert),
                        contentDescription = stringResource(R.string.general_error),
                        modifier = Modifier.width(80.dp),
                        contentScale = ContentScale.FillWidth
                    )
                    Text(
                        text = stringResource(R.string.general_error_common),
                        modifier = Modifier
                            .fillMaxWidth()
                            .padding(top = 25.dp),
                        textAlign = TextAlign.Center,
                        style = LsdTheme.typography.label18.copy(
                            color = BlueDarker
                        )
                    )
                }
            }
        }
        else -> {}
    }
}

/**
 * Static contest-ended page. It shows a title and subtitle, then a picture, then a heading and
 * image for the unlocked winning stickers, all in one vertically scrolling column with 32 dp side
 * margins.
 */
@Composable
private fun ContestIsNotRunning(
    modifier: Modifier
) {
    Column(
        modifier = modifier
            .fillMaxSize()
            .padding(horizontal = 32.dp)
            .padding(top = 16.dp, bottom = 32.dp)
            .verticalScroll(rememberScrollState()),
        verticalArrangement = Arrangement.SpaceBetween,
        horizontalAlignment = Alignment.Start
    ) {
        Column(
            modifier = Modifier,
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            Text(
                text = stringResource(R.string.codes_contest_ended_title),
                modifier = Modifier.fillMaxWidth(),
                textAlign = TextAlign.Center,
                style = LsdTheme.typography.header39.copy(
                    color = BlueDarker
                )
            )

            Text(
                text = stringResource(R.string.codes_contest_ended_subtitle),
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(top = 5.dp),
                textAlign = TextAlign.Center,
                style = LsdTheme.typography.label18.copy(
                    color = GrayDarkest
                )
            )
        }

        // The extra 15 dp horizontal padding makes this picture narrower than the text above and
        // below it.
        Image(
            painter = painterResource(R.drawable.contest_end_win),
            contentDescription = stringResource(R.string.accessibility_winning_pose),
            modifier = Modifier
                .padding(horizontal = 15.dp)
                .fillMaxWidth(),
            contentScale = ContentScale.FillWidth
        )

        Column(
            modifier = Modifier,
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            Text(
                text = stringResource(R.string.codes_contest_ended_winning_stickers_unlocked),
                modifier = Modifier.fillMaxWidth(),
                textAlign = TextAlign.Center,
                style = LsdTheme.typography.header39.copy(
                    color = BlueDarker
                )
            )

            Image(
                painter = painterResource(R.drawable.contest_end_winning_stickers),
                contentDescription = stringResource(R.string.accessibility_stickers),
                modifier = Modifier
                    .padding(top = 19.dp)
                    .fillMaxWidth(),
                contentScale = ContentScale.FillWidth
            )
        }
    }
}

/**
 * Side effects come first: a data fetch and handling of the submit result. A scrolling column
 * follows with the offline banner, the input field, the send button, the locks row and the
 * acquired-codes list.
 */
@Composable
private fun ContestIsRunning(
    modifier: Modifier = Modifier,
    navigation: CodesScreenNavigation,
    state: CodesScreenState,
    model: CodesViewModel,
    mainState: MainScreenState,
    analyticsService: AnalyticsService,
) {
    // Keyed on mainState.userData, so fetchData runs when this page first appears and again
    // whenever that value changes by equality.
    LaunchedEffect(mainState.userData) {
        model.fetchData()
    }
    // Binding submitState to a local lets each branch use the smart-cast subtype. In the Error
    // branch, dismissing the dialog calls closeErrorDialog. Any other state falls through to the
    // empty branch and draws no dialog.
    when (val submitState = state.submitCodeState) {
        is State.Loading -> LoadingDialog()
        is State.Error -> CommonErrorDialog(
            errorText = submitState.error.message
        ) { model.closeErrorDialog() }

        is State.Loaded -> LaunchedEffect(submitState) {
            // Runs once each time submitCodeState becomes Loaded, not on every recomposition. The
            // event is logged and navigation requested before clearSubmitState, and the logged
            // code is read from the state of the composition that launched the effect.
            analyticsService.logEvent(
                CodeSubmittedEvent(
                    code = state.codeInput.code,
                    isOnlineMode = true
                )
            )
            navigation.toPasswordSuccess()
            model.clearSubmitState()
        }

        else -> {}
    }
    // imePadding comes after verticalScroll, so the keyboard's height is added as padding inside
    // the scrollable content. This lets the lower items still be scrolled above the keyboard.
    Column(
        modifier = modifier
            .fillMaxSize()
            .verticalScroll(rememberScrollState())
            .imePadding(),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        // The banner is visible only while the connection is unavailable. The shadow and
        // zIndex(2f) draw it above the siblings that follow in the column.
        AnimatedVisibility(
            visible = mainState.isConnectionAvailable.not(),
            modifier = Modifier
                .shadow(4.dp)
                .zIndex(2f)
        ) {
            NoInternetAnimatedItem(
                topPadding = 0.dp
            )
        }

        Text(
            text = stringResource(R.string.codes_insert_code),
            modifier = Modifier
                .padding(top = 16.dp)
                .padding(horizontal = 32.dp)
                .fillMaxWidth(),
            textAlign = TextAlign.Center,
            style = LsdTheme.typography.header39
        )

        // This is a controlled field. It displays state.codeInput.code and forwards each edit to
        // onCodeChange, so the shown text changes only when the view model publishes new state.
        // codeError is passed as the field's error, and input is disabled while offline.
        LsdTextField(
            labelStringResId = R.string.codes_code,
            value = state.codeInput.code,
            onValueChange = { model.onCodeChange(it) },
            error = state.codeInput.codeError,
            modifier = Modifier
                .fillMaxWidth()
                .padding(top = 12.dp)
                .padding(horizontal = 32.dp),
            singleLine = true,
            keyboardOptions = KeyboardOptions(
                keyboardType = KeyboardType.Text
            ),
            enabled = mainState.isConnectionAvailable
        )

        // submitCode is passed no text. The outcome comes back through submitCodeState and is
        // handled by the when block above.
        PrimaryButton(
            text = stringResource(R.string.codes_send_code),
            onClick = {
                model.submitCode()
            },
            modifier = Modifier
                .fillMaxWidth()
                .padding(top = 4.dp)
                .padding(horizontal = 32.dp),
            enabled = isSendCodeButtonEnabled(
                state = state,
                mainState = mainState
            )
        )

        // Receives the acquired list when acquiredCodesState holds one and an empty ArrayList
        // otherwise, so it never gets null.
        Locks2025(
            modifier = Modifier
                .padding(top = 16.dp)
                .padding(horizontal = 32.dp),
            codes = state.acquiredCodesState.data ?: ArrayList()
        )

        AcquiredCodes(
            modifier = Modifier
                .padding(horizontal = 32.dp),
            state = state
        )

        // A fixed 32 dp at the end of the scroll content keeps the last acquired code off the
        // bottom edge.
        Spacer(
            modifier = Modifier
                .fillMaxWidth()
                .height(32.dp)
        )
    }
}

/**
 * True only when online and the typed code is non-empty. Offline with AB12 gives false, and online
 * with an empty string gives false. Online with a single space gives true, because isNotEmpty does
 * not trim whitespace.
 */
private fun isSendCodeButtonEnabled(
    state: CodesScreenState,
    mainState: MainScreenState
): Boolean {
    if (mainState.isConnectionAvailable.not()) return false
    return state.codeInput.code.isNotEmpty()
}

/**
 * Shows a heading, then a body chosen by acquiredCodesState.
 */
@Composable
private fun AcquiredCodes(
    modifier: Modifier,
    state: CodesScreenState
) {
    Column(
        modifier = modifier
            .fillMaxWidth()
            .padding(top = 18.dp),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        Text(
            text = stringResource(R.string.codes_acquired_codes),
            modifier = Modifier
                .fillMaxWidth(),
            textAlign = TextAlign.Center,
            style = LsdTheme.typography.header39.copy(fontSize = 32.sp)
        )
        // Loading and Idle show a 40 dp loading row. Loaded shows either a placeholder or one row
        // per code, and Error shows a message.
        when (val codesState = state.acquiredCodesState) {
            is State.Loading,
            State.Idle -> {
                DefaultLoading(
                    modifier = Modifier
                        .padding(top = 10.dp)
                        .height(40.dp)
                )
            }

            is State.Loaded -> {
                // A Loaded state with null data is treated as having no codes and shows the
                // placeholder text.
                if (state.acquiredCodesState.data == null) {
                    Text(
                        text = stringResource(R.string.codes_no_acquired_codes),
                        modifier = Modifier
                            .padding(top = 8.dp)
                            .fillMaxWidth(),
                        textAlign = TextAlign.Center,
                        style = LsdTheme.typography.body14.copy(
                            color = GrayDarkest
                        )
                    )
                } else {
                    // Draws one AcquiredCode per entry in list order, each 8 dp below the one
                    // before. A non-null but empty list draws nothing under the heading, not the
                    // placeholder.
                    state.acquiredCodesState.data.forEach {
                        AcquiredCode(
                            modifier = Modifier
                                .padding(top = 8.dp)
                                .fillMaxWidth(),
                            code = it
                        )
                    }
                }
            }

            is State.Error -> {
                // The error's message is formatted into the resource string. When that message is
                // null, the unknown-error string is used in its place.
                Text(
                    text = stringResource(
                        R.string.codes_acquired_loading_error,
                        codesState.error.message ?: stringResource(R.string.general_unknown_error)
                    ),
                    modifier = Modifier
                        .padding(top = 8.dp)
                        .fillMaxWidth(),
                    textAlign = TextAlign.Center,
                    style = LsdTheme.typography.body14.copy(
                        color = GrayDarkest
                    )
                )
            }
            else -> {}
        }
    }
}
