/*
 * Shows a three-page onboarding pager and, when the user leaves it, either goes straight to the
 * map or switches to a synchronization progress view until two loads finish. OnboardingScreen sets
 * the status bar, collects the view model's screen state and passes it to ScaffoldContent.
 * ScaffoldContent uses a remembered flag to choose between the pager and SynchronizationProgress,
 * and that flag starts from mainViewModel.shouldSkipOnboarding. isSynchronizationCompleted is the
 * single test for whether both loads are done. Every path to the map saves the
 * first-synchronization flag through mainViewModel just before navigating.
 */
package cz.valnovia.letosdeckem.features.onboarding.presentation

import androidx.compose.animation.Crossfade
import androidx.compose.foundation.background
import androidx.compose.foundation.isSystemInDarkTheme
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.IntrinsicSize
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.pager.HorizontalPager
import androidx.compose.foundation.pager.rememberPagerState
import androidx.compose.material.Scaffold
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import com.google.accompanist.systemuicontroller.rememberSystemUiController
import cz.valnovia.letosdeckem.MainViewModel
import cz.valnovia.letosdeckem.R
import cz.valnovia.letosdeckem.features.onboarding.domain.model.Page
import cz.valnovia.letosdeckem.features.onboarding.presentation.components.HorizontalPagerIndicator
import cz.valnovia.letosdeckem.features.onboarding.presentation.components.OnboardingPageView
import cz.valnovia.letosdeckem.features.onboarding.presentation.components.buildFirstPageDescription
import cz.valnovia.letosdeckem.features.onboarding.presentation.components.buildSecondPageDescription
import cz.valnovia.letosdeckem.features.onboarding.presentation.components.buildThirdPageDescription
import cz.valnovia.letosdeckem.features.onboarding.presentation.components.SynchronizationProgress
import cz.valnovia.letosdeckem.features.onboarding.presentation.model.OnboardingScreenState
import cz.valnovia.letosdeckem.shared.core.data.State
import cz.valnovia.letosdeckem.shared.ui.theme.LsdTheme
import cz.valnovia.letosdeckem.shared.ui.theme.GrayDarker
import cz.valnovia.letosdeckem.shared.ui.theme.GrayLighter
import cz.valnovia.letosdeckem.shared.ui.views.PrimaryButton
import cz.valnovia.letosdeckem.shared.ui.views.SecondaryButton
import kotlinx.coroutines.launch
import org.koin.androidx.compose.koinViewModel

@Composable
fun OnboardingScreen(
    navigation: OnboardingNavigation,
    mainViewModel: MainViewModel,
    viewModel: OnboardingViewModel = koinViewModel()
) {
    val systemUiController = rememberSystemUiController()
    // This runs on every recomposition, not once. Dark icons are requested only when the system is
    // in light theme, so they contrast with a light bar.
    systemUiController.setStatusBarColor(
        color = LsdTheme.colors.bar,
        darkIcons = !isSystemInDarkTheme()
    )
    // Reading value here hands ScaffoldContent a snapshot; each new emission recomposes this
    // function and passes the fresh state down.
    val state = viewModel.screenStateStream.collectAsState().value
    // The empty topBar lambda gives the Scaffold no top bar.
    Scaffold(topBar = {}) { ScaffoldContent(navigation, mainViewModel, state, viewModel) }
}

@Composable
fun ScaffoldContent(
    navigation: OnboardingNavigation,
    mainViewModel: MainViewModel,
    state: OnboardingScreenState,
    viewModel: OnboardingViewModel
) {
    // The list is rebuilt on every recomposition, and its order is the pager order: index 0 is
    // tutorial_1 and index 2 is tutorial_3.
    val pages = listOf(
        Page(
            description = buildFirstPageDescription(LocalContext.current),
            image = R.drawable.tutorial_1
        ),
        Page(
            description = buildSecondPageDescription(LocalContext.current),
            image = R.drawable.tutorial_2
        ),
        Page(
            description = buildThirdPageDescription(LocalContext.current),
            image = R.drawable.tutorial_3
        ),
    )
    val context = LocalContext.current
    // The page count lambda reads pages.size, so the pager has 3 pages.
    val pagerState = rememberPagerState { pages.size }
    val scope = rememberCoroutineScope()
    // remember has no keys, so shouldSkipOnboarding is read only on first composition. If it
    // returns true, the pager is never shown and the progress view opens at once.
    val openSynchronization = remember { mutableStateOf(mainViewModel.shouldSkipOnboarding(context)) }
    val isLastPage = remember { mutableStateOf(false) }
    // This is recomputed on every composition; with 3 pages it becomes true only at index 2.
    isLastPage.value = pagerState.currentPage == pages.size - 1
    // This is checked during composition, not in a click handler. Once the progress screen is open
    // and both loads are finished, the first-sync flag is saved and the app moves to the map, once.
    if (isSynchronizationCompleted(state) && openSynchronization.value) {
        // The Unit key means later state emissions do not restart the effect while this branch
        // stays in composition.
        LaunchedEffect(Unit) {
            mainViewModel.saveFirstSynchronizationDone(context)
            navigation.toMap()
        }
    }
    // After a button sets this flag, the pager and its buttons leave composition and the progress
    // view takes over the whole screen.
    if (openSynchronization.value) {
        SynchronizationProgress(Modifier.fillMaxSize(), state, viewModel)
    } else {
        Column(
            Modifier
                .fillMaxSize()
                .background(color = LsdTheme.colors.lightBlueSurface),
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            // weight(1f) gives the pager whatever height the indicator and the button slot leave
            // over.
            HorizontalPager(
                state = pagerState,
                modifier = Modifier.weight(1f),
            ) { page ->
                OnboardingPageView(
                    modifier = Modifier.fillMaxSize(),
                    description = pages[page].description,
                    image = painterResource(id = pages[page].image)
                )
            }
            HorizontalPagerIndicator(
                pagerCount = pages.size,
                pagerState = pagerState,
                modifier = Modifier.padding(top = 32.dp),
                activeColor = GrayDarker,
                inactiveColor = GrayLighter,
                indicatorSize = 10.dp
            )
            // Both button layouts share one fixed 137dp slot, so swapping them on the last page
            // fades between them without resizing the pager.
            Crossfade(
                targetState = isLastPage.value,
                modifier = Modifier.height(137.dp)
            ) { open ->
                val context = LocalContext.current
                // open is the Crossfade target: the single button on the last page, otherwise the
                // skip-and-next row.
                if (open) {
                    // The onboarding-done flag is saved before the check, so it is stored whether
                    // the app navigates now or waits on the progress view.
                    PrimaryButton(
                        text = stringResource(R.string.onboarding_plan_trip),
                        modifier = Modifier
                            .fillMaxWidth()
                            .padding(horizontal = 32.dp)
                            .padding(top = 32.dp, bottom = 45.dp)
                            .weight(1F),
                        onClick = {
                            mainViewModel.saveOnBoardingDone(context)
                            if (isSynchronizationCompleted(state)) {
                                // Both loads already finished while the user was paging, so the
                                // progress view is skipped entirely.
                                mainViewModel.saveFirstSynchronizationDone(context)
                                navigation.toMap()
                            } else {
                                // The composition-time check above then finishes the job once both
                                // loads report Loaded.
                                openSynchronization.value = true
                            }
                        }
                    )
                } else {
                    Row(
                        modifier = Modifier
                            .fillMaxWidth()
                            .height(IntrinsicSize.Max)
                            .padding(horizontal = 32.dp)
                            .padding(top = 32.dp, bottom = 45.dp),
                        verticalAlignment = Alignment.Top,
                        horizontalArrangement = Arrangement.spacedBy(16.dp)
                    ) {
                        // This skip button runs the same logic as the last-page button from any
                        // page, so the user can leave onboarding early.
                        SecondaryButton(
                            stringResource(R.string.onboarding_to_application),
                            modifier = Modifier
                                .fillMaxHeight()
                                .weight(1F),
                            onClick = {
                                mainViewModel.saveOnBoardingDone(context)
                                if (isSynchronizationCompleted(state)) {
                                    mainViewModel.saveFirstSynchronizationDone(context)
                                    navigation.toMap()
                                } else {
                                    openSynchronization.value = true
                                }
                            }

                        )
                        PrimaryButton(
                            stringResource(R.string.general_next),
                            modifier = Modifier
                                .fillMaxHeight()
                                .weight(1F),
                            onClick = {
                                scope.launch {
                                    // The row is shown only when currentPage is below 2, so the
                                    // target is at most 2. For example, page 1 scrolls to page 2,
                                    // which then shows the single button instead.
                                    pagerState.animateScrollToPage(pagerState.currentPage + 1)
                                }
                            }
                        )
                    }
                }
            }
        }
    }
}

/**
 * Both states must be Loaded. Any other State value for either one returns false, which keeps the
 * progress view open and stops the buttons from navigating directly.
 */
private fun isSynchronizationCompleted(state: OnboardingScreenState): Boolean =
    state.firstSynchronizationState is State.Loaded && state.locationFileState is State.Loaded
