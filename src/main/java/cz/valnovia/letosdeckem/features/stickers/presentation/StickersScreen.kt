/*
 * Shows a signed-in user's stickers and photos in two swipeable tabs, with a login prompt instead
 * when there is no user. StickersScreen collects state from StickersViewModel and MainViewModel
 * and branches on whether the main state holds user data. ScaffoldContent starts the data fetch
 * and ties a TabRow and a HorizontalPager to one shared pager state. Page 0 shows the sticker grid
 * and page 1 the photo grid, and each page crossfades between the variants of its own State. A
 * bottom button for picking a photo is disabled while either list is in error, and every user
 * action is forwarded to StickersScreenNavigation.
 */
package cz.valnovia.letosdeckem.features.stickers.presentation

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.lazy.grid.LazyGridScope
import androidx.compose.foundation.lazy.grid.items
import androidx.compose.ui.semantics.Role
import cz.valnovia.letosdeckem.features.stickers.domain.model.Photo
import cz.valnovia.letosdeckem.shared.ui.views.ProfileSection
import androidx.compose.animation.Crossfade
import androidx.compose.foundation.ExperimentalFoundationApi
import androidx.compose.foundation.background
import androidx.compose.foundation.Image
import androidx.compose.foundation.isSystemInDarkTheme
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.wrapContentSize
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.foundation.pager.HorizontalPager
import androidx.compose.foundation.pager.rememberPagerState
import androidx.compose.material.CircularProgressIndicator
import androidx.compose.material.Scaffold
import androidx.compose.material.Tab
import androidx.compose.material.TabRow
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import com.google.accompanist.systemuicontroller.rememberSystemUiController
import cz.valnovia.letosdeckem.MainScreenState
import cz.valnovia.letosdeckem.MainViewModel
import cz.valnovia.letosdeckem.R
import cz.valnovia.letosdeckem.features.stickers.presentation.model.StickersScreenState
import cz.valnovia.letosdeckem.shared.core.data.State
import cz.valnovia.letosdeckem.shared.ui.theme.LsdTheme
import cz.valnovia.letosdeckem.shared.ui.theme.BlueLightest
import cz.valnovia.letosdeckem.shared.ui.theme.BluePaper
import cz.valnovia.letosdeckem.shared.ui.views.LoginRequired
import cz.valnovia.letosdeckem.shared.ui.views.LsdTopAppBar
import cz.valnovia.letosdeckem.shared.ui.views.PrimaryButton
import kotlinx.coroutines.launch

@OptIn(ExperimentalFoundationApi::class)
@Composable
fun StickersScreen(viewModel: StickersViewModel, mainViewModel: MainViewModel, navigation: StickersScreenNavigation) {
    // The status bar colour is applied again on every recomposition, and the icons are dark only
    // when the system is not in dark theme, so they contrast with the bar colour.
    val systemUiController = rememberSystemUiController()
    systemUiController.setStatusBarColor(
        LsdTheme.colors.bar,
        darkIcons = !isSystemInDarkTheme(),
    )

    // Both streams are collected as Compose state, so each new emission from either view model
    // recomposes the whole screen.
    val state by viewModel.screenStateStream.collectAsState()
    val mainState by mainViewModel.screenStateStream.collectAsState()
    Scaffold(topBar = {
        LsdTopAppBar(
            title = stringResource(id = R.string.stickers_title),
            actions = { StickersTopBarContent(mainState, navigation) },
        )
    }) { contentPadding ->
        if (mainState.userData == null) {
            // The content padding is not applied here, so the login prompt fills the entire area
            // under the top bar.
            LoginRequired(
                modifier = Modifier.fillMaxSize(),
                onLoginClick = { navigation.onLoginClick() },
                onRegisterClick = { navigation.onRegistrationClick() },
                onForgottenPasswordClick = { navigation.onForgottenPasswordClick() },
            )
        } else {
            // The Scaffold's content padding reaches only the signed-in branch, which keeps the
            // tab content clear of the top bar.
            ScaffoldContent(modifier = Modifier.padding(contentPadding), state, viewModel, navigation, mainState)
        }
    }
}

@ExperimentalFoundationApi
@Composable
private fun ScaffoldContent(
    modifier: Modifier,
    state: StickersScreenState,
    model: StickersViewModel,
    navigation: StickersScreenNavigation,
    mainState: MainScreenState,
) {

    // The Unit key runs fetchData once each time ScaffoldContent enters composition. That happens
    // only while user data exists, so signing out and back in leaves and re-enters composition and
    // fetches again.
    LaunchedEffect(Unit) {
        model.fetchData()
    }

    // The order of these titles must match the page indices in the when below: index 0 is stickers
    // and index 1 is photos.
    val titles = listOf(
        stringResource(R.string.stickers_tab_title_stickers),
        stringResource(R.string.stickers_tab_title_photos),
    )
    // The page count is read from titles.size, so the pager has exactly two pages, one for each
    // tab.
    val pagerState = rememberPagerState { titles.size }
    val scope = rememberCoroutineScope()
    Column(
        modifier = modifier
            .fillMaxSize()
            .background(BluePaper),
    ) {
        // The selected tab is taken from pagerState.currentPage, so swiping the pager also moves
        // the tab highlight without extra state.
        TabRow(
            selectedTabIndex = pagerState.currentPage,
            backgroundColor = BluePaper,
            contentColor = Color.Black,
        ) {
            titles.forEachIndexed { index, title ->
                Tab(
                    selected = pagerState.currentPage == index,
                    onClick = {
                        scope.launch {
                            // scrollToPage is a suspend function, so it needs the remembered
                            // scope, and it jumps to the page without animation.
                            pagerState.scrollToPage(index)
                        }
                    },
                    text = {
                        Text(
                            text = title,
                            style = LsdTheme.typography.header25.copy(color = Color.Black),
                            modifier = Modifier.padding(vertical = 8.dp),
                        )
                    },
                )
            }
        }
        // weight(1f) gives the pager all the height left between the tab row and the bottom
        // button.
        HorizontalPager(
            modifier = Modifier
                .weight(1f),
            state = pagerState
        ) { page ->
            when (page) {
                // Only pages 0 and 1 exist, so the when needs no other branch.
                0 -> StickersItems(state = state, mainState = mainState, model = model)
                1 -> PhotosItems(state = state, navigation = navigation)
            }
        }
        Box(
            modifier = Modifier
                .fillMaxWidth()
                .background(BlueLightest),
            contentAlignment = Alignment.TopStart,
        ) {
            // The button is disabled only when a list is in the Error state. For example, stickers
            // Loaded with photos Error disables it, while both lists Loading leave it enabled.
            PrimaryButton(
                text = stringResource(id = R.string.stickers_create_photo_action),
                onClick = { navigation.onPickPhotoClick() },
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(horizontal = 32.dp)
                    .padding(vertical = 16.dp),
                enabled = state.stickers !is State.Error && state.photos !is State.Error,
            )
        }
    }
}

@Composable
private fun StickersItems(state: StickersScreenState, mainState: MainScreenState, model: StickersViewModel) {

    // Crossfade animates whenever state.stickers switches to a different State instance, such as
    // Loading to Loaded.
    Crossfade(targetState = state.stickers) { stickers ->
        when (stickers) {
            is State.Loaded -> {
                // Four columns, unlocked stickers first, as the repository orders them.
                LazyVerticalGrid(
                    columns = GridCells.Fixed(4),
                    modifier = Modifier.fillMaxSize(),
                    contentPadding = PaddingValues(16.dp),
                    verticalArrangement = Arrangement.spacedBy(16.dp),
                    horizontalArrangement = Arrangement.spacedBy(16.dp),
                ) {
                    // No key is passed, so grid items are identified by their position in the
                    // list.
                    items(stickers.data) { sticker -> StickerItem(sticker = sticker) }
                }
            }
            is State.Error -> {
                // A sticker error shows a fixed string resource, unlike the photo tab, which shows
                // the exception message.
                Box(modifier = Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
                    Text(text = stringResource(R.string.stickers_loading_error), style = LsdTheme.typography.body17)
                }
            }
            else -> {
                // Every variant other than Loaded and Error, including loading, shows a centred
                // spinner.
                Box(modifier = Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
                    CircularProgressIndicator(modifier = Modifier.wrapContentSize())
                }
            }
        }
    }
}

@Composable
private fun PhotosItems(state: StickersScreenState, navigation: StickersScreenNavigation) {
    // Photos handle Loading explicitly, and the final else branch covers any remaining State
    // variant.
    Crossfade(targetState = state.photos) { photos ->
        when (photos) {
            is State.Loading -> {
                Box(modifier = Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
                    CircularProgressIndicator(modifier = Modifier.wrapContentSize())
                }
            }
            is State.Loaded -> {
                // Two columns with 2dp gaps and no outer padding form a tight gallery of photos.
                LazyVerticalGrid(
                    columns = GridCells.Fixed(2),
                    modifier = Modifier.fillMaxSize(),
                    contentPadding = PaddingValues(0.dp),
                    verticalArrangement = Arrangement.spacedBy(2.dp),
                    horizontalArrangement = Arrangement.spacedBy(2.dp),
                ) {
                    PhotosGridContent(photos, navigation)
                }
            }
            is State.Error -> {
                Box(modifier = Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
                    Column(
                        modifier = Modifier
                            .fillMaxWidth()
                            .padding(horizontal = 35.dp),
                        horizontalAlignment = Alignment.CenterHorizontally,
                    ) {
                        // The alert image uses the general error string as its content description
                        // and scales to fill its 80dp width.
                        Image(
                            painterResource(id = R.drawable.ic_alert),
                            stringResource(R.string.general_error),
                            modifier = Modifier.width(80.dp),
                            contentScale = ContentScale.FillWidth
                        )
                        // When the error carries no message, the literal "Unknown" is shown
                        // instead.
                        Text(
                            text = photos.error.message ?: "Unknown",
                            modifier = Modifier.padding(top = 25.dp),
                            textAlign = TextAlign.Center,
                            style = LsdTheme.typography.label18.copy(color = Color.Black),
                        )
                    }
                }
            }
            else -> {
                // Any State other than Loading, Loaded or Error shows only this fixed heading
                // text.
                Text(text = "Fotky", style = LsdTheme.typography.header39.copy(color = Color.Black))
            }
        }
    }
}

@Composable
private fun RowScope.StickersTopBarContent(mainState: MainScreenState, navigation: StickersScreenNavigation) {
    // Without user data, a login label is shown in place of the profile section.
    mainState.userData?.let {
        // Tapping the profile section goes to user management, and the empty content description
        // gives it no spoken label.
        ProfileSection(
            user = it,
            contentDescription = "",
            onClick = navigation::onManageUsersClick
        )
    } ?: Text(
        text = stringResource(R.string.general_login),
        style = LsdTheme.typography.label18.copy(color = LsdTheme.colors.onBar),
        modifier = Modifier
            .padding(end = 20.dp)
            .clickable(role = Role.Button, onClick = navigation::onLoginClick)
    )
}

/**
 * As an extension on LazyGridScope, this function can call items directly inside the grid builder.
 * It accepts only State.Loaded, so it is called only once photo data exists.
 */
private fun LazyGridScope.PhotosGridContent(photos: State.Loaded<List<Photo>>, navigation: StickersScreenNavigation) {
    // aspectRatio(1f) makes each cell square at the width of one column, and a tap passes that
    // cell's Photo to navigation.
    items(photos.data) { photo ->
        PhotoItem(
            modifier = Modifier
                .aspectRatio(1f)
                .clickable { navigation.onPhotoClick(photo) },
            photo = photo
        )
    }
}
