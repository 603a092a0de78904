/*
 * Shows the help section: a top bar whose action is either the signed-in user's profile or a login
 * link, above a three-tab pager of help pages. HelpScreen sets the status bar colour, reads the
 * main view model's state and passes navigation and analytics down to ScaffoldContent. There, the
 * tab row and the pager share one pager state: tapping a tab animates the pager to that page,
 * swiping is turned off, and each change of the current page logs a screen view event for the page
 * shown.
 */
package cz.valnovia.letosdeckem.features.help.presentation

import androidx.compose.foundation.ExperimentalFoundationApi
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.isSystemInDarkTheme
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.pager.HorizontalPager
import androidx.compose.foundation.pager.rememberPagerState
import androidx.compose.material.Scaffold
import androidx.compose.material.Tab
import androidx.compose.material.TabRow
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.snapshotFlow
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp

import com.google.accompanist.systemuicontroller.rememberSystemUiController

import cz.valnovia.letosdeckem.MainScreenState
import cz.valnovia.letosdeckem.MainViewModel
import cz.valnovia.letosdeckem.R
import cz.valnovia.letosdeckem.shared.analytics.AnalyticsService
import cz.valnovia.letosdeckem.shared.analytics.events.ScreenType
import cz.valnovia.letosdeckem.shared.analytics.events.ScreenViewEvent
import cz.valnovia.letosdeckem.shared.ui.theme.LsdTheme
import cz.valnovia.letosdeckem.shared.ui.theme.BluePaper
import cz.valnovia.letosdeckem.shared.ui.views.LsdTopAppBar
import cz.valnovia.letosdeckem.shared.ui.views.ProfileSection

import kotlinx.coroutines.launch

@Composable
fun HelpScreen(
    mainViewModel: MainViewModel,
    navigation: HelpScreenNavigation,
    analyticsService: AnalyticsService
) {
    // Runs on every recomposition; the icons are dark only when the system is not in dark theme,
    // so they contrast with the bar colour.
    val systemUiController = rememberSystemUiController()
    systemUiController.setStatusBarColor(
        color = LsdTheme.colors.bar,
        darkIcons = !isSystemInDarkTheme()
    )

    // Collecting as state makes this composable recompose whenever the stream emits, so the top
    // bar switches between profile and login as user data changes.
    val mainState: MainScreenState =
        mainViewModel.screenStateStream.collectAsState().value

    Scaffold(topBar = {
        LsdTopAppBar(
            title = stringResource(id = R.string.help_title),
            actions = {
                mainState.userData?.let { userData ->
                    ProfileSection(user = userData, contentDescription = "") {
                        navigation.onManageUsersClick()
                    }
                } ?: Text(
                    modifier = Modifier
                        .padding(end = 20.dp)
                        .clickable(role = Role.Button) { navigation.onLoginClick() },
                    text = stringResource(id = R.string.login_login_action), style = LsdTheme.typography.label18.copy(
                        color = LsdTheme.colors.onBar
                    )
                )
            },
        )
    }) {
        ScaffoldContent(
            modifier = Modifier.background(LsdTheme.colors.lightBlueSurface),
            navigation = navigation,
            analyticsService = analyticsService
        )
    }
}

@OptIn(ExperimentalFoundationApi::class)
@Composable
private fun ScaffoldContent(
    modifier: Modifier = Modifier,
    navigation: HelpScreenNavigation,
    analyticsService: AnalyticsService
) {
    // The order here fixes the page indices used below: 0 is about, 1 is how to contest, 2 is FAQ.
    val titles = listOf(
        stringResource(id = R.string.help_tab_about_application),
        stringResource(id = R.string.help_tab_how_to_contest),
        stringResource(id = R.string.help_tab_faq)
    )
    // The page count is fixed at 3 and must match the titles list, the analytics when and the
    // pager when; adding a tab means changing all four.
    val pagerState = rememberPagerState { 3 }
    // The scope is tied to this composition, so a running tab animation is cancelled when the
    // screen leaves.
    val coroutineScope = rememberCoroutineScope()

    Column(modifier = modifier
        .fillMaxSize()
        .background(BluePaper)) {
        // The indicator follows currentPage, so it moves with the pager rather than with the tap
        // itself.
        TabRow(
            // Our selected tab is our current page
            selectedTabIndex = pagerState.currentPage,
            backgroundColor = BluePaper,
            contentColor = Color.Black,
        ) {
            // Add tabs for all of our pages
            titles.forEachIndexed { index, title ->
                Tab(
                    selected = pagerState.currentPage == index,
                    onClick = { coroutineScope.launch { pagerState.animateScrollToPage(index) } },
                    text = { Text(
                        text = title,
                        textAlign = TextAlign.Center,
                        style = LsdTheme.typography.body18
                    ) }
                )
            }
        }

        // Keyed on the pager state, the collector starts once and restarts only if that state
        // object is replaced.
        LaunchedEffect(pagerState) {
            // snapshotFlow emits the current value at once, so opening the screen logs the ABOUT
            // view for page 0; after that it emits only when currentPage changes to a different
            // value.
            snapshotFlow { pagerState.currentPage }.collect { page ->
                when (page) {
                    0 -> {
                        analyticsService.logViewEvent(
                            ScreenViewEvent(screenType = ScreenType.ABOUT),
                            true
                        )
                    }
                    1 -> {
                        analyticsService.logViewEvent(
                            ScreenViewEvent(screenType = ScreenType.HOW_TO),
                            true
                        )
                    }
                    2 -> {
                        analyticsService.logViewEvent(
                            ScreenViewEvent(screenType = ScreenType.FAQ),
                            true
                        )
                    }
                }
            }
        }
        // Weight 1 gives the pager all height left under the tab row; with user scrolling
        // disabled, only tab clicks change the page.
        HorizontalPager(
            modifier = Modifier.weight(1f),
            state = pagerState,
            userScrollEnabled = false
        ) { page ->
            // Our page content
            when (page) {
                0 -> AboutApplication(navigation)
                1 -> HowToContest(navigation)
                // The pager never asks for an index outside 0 to 2 while the count is 3, so the
                // empty else branch renders nothing.
                2 -> Faq(navigation)
                else -> {
                }
            }
        }
    }
}
