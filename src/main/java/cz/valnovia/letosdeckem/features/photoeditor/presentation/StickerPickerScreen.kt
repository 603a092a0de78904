/*
 * Shows the photo editor's sticker picker as a full-screen grid and reports the sticker the user
 * taps back through the navigation callbacks. StickerPickerScreen colors the status bar and
 * collects the view model's screen state. It passes the current StickersScreenState through
 * ScaffoldContent to StickersItems. StickersItems chooses a loading, grid, error or fallback view
 * from the stickers load state. Only taps on unlocked stickers reach onStickerSelected, and the
 * back icon in the top bar calls onCloseClick.
 */
package cz.valnovia.letosdeckem.features.photoeditor.presentation

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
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
import androidx.compose.material.CircularProgressIndicator
import androidx.compose.material.Scaffold
import androidx.compose.material.Text
import androidx.compose.animation.Crossfade
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import com.google.accompanist.systemuicontroller.rememberSystemUiController
import cz.valnovia.letosdeckem.R
import cz.valnovia.letosdeckem.features.stickers.presentation.StickerItem
import cz.valnovia.letosdeckem.features.stickers.presentation.model.StickersScreenState
import cz.valnovia.letosdeckem.shared.core.data.State
import cz.valnovia.letosdeckem.shared.ui.theme.LsdTheme
import cz.valnovia.letosdeckem.shared.ui.theme.BluePaper
import cz.valnovia.letosdeckem.shared.ui.views.LsdTopAppBar
import cz.valnovia.letosdeckem.shared.ui.views.ToolbarIcon
import org.koin.androidx.compose.koinViewModel

/**
 * Entry composable for the picker. The view model defaults to one resolved by Koin, so callers
 * normally pass only the navigation callbacks.
 */
@Composable
fun StickerPickerScreen(
    model: StickerPickerViewModel = koinViewModel(),
    navigation: StickerPickerScreenNavigation,
) {
    val systemUiController = rememberSystemUiController()

    // This call sits directly in the composable body, so it runs again on every recomposition.
    // Status bar icons are dark in the light theme and light in the dark theme, to contrast with
    // the bar color.
    systemUiController.setStatusBarColor(
        color = LsdTheme.colors.bar,
        darkIcons = !isSystemInDarkTheme()
    )
    // Reading the collected value during composition subscribes to the stream, so each new screen
    // state recomposes the screen with it.
    val state = model.screenStateStream.collectAsState().value

    // The padding the Scaffold gives its content is applied in ScaffoldContent, which keeps the
    // sticker views below the top app bar.
    Scaffold(
        topBar = {
            LsdTopAppBar(
                title = stringResource(R.string.add_sticker_title),
                navigationIcon = {
                    ToolbarIcon(
                        iconResId = R.drawable.ic_back,
                        contentDescription = stringResource(R.string.general_back),
                        onClick = { navigation.onCloseClick() }
                    )
                })

        },
        content = {
            ScaffoldContent(Modifier.padding(it), state, model, navigation)
        }
    )
}

@Composable
private fun ScaffoldContent(
    modifier: Modifier,
    state: StickersScreenState,
    model: StickerPickerViewModel,
    navigation: StickerPickerScreenNavigation
) {

    // The blue paper background fills the whole area under the bar, so it shows behind every load
    // state, including the spinner and the error message.
    Column(
        modifier = modifier
            .fillMaxSize()
            .background(BluePaper),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        StickersItems(state, navigation)

    }
}

@Composable
private fun StickersItems(
    state: StickersScreenState,
    navigation: StickerPickerScreenNavigation
) {
    // The crossfade is keyed on the stickers state. When it changes, for example from Loading to
    // Loaded, the old view fades out while the new one fades in.
    Crossfade(targetState = state.stickers) { stickersState ->
        when (stickersState) {
            is State.Loading -> {
                Box(modifier = Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
                    CircularProgressIndicator(modifier = Modifier.wrapContentSize())
                }
            }

            is State.Loaded -> {
                val stickers = stickersState.data!!
                // Four fixed columns share the width evenly. With 16 dp padding on each edge and
                // three 16 dp gaps, 80 dp comes off the row before the columns split the rest.
                LazyVerticalGrid(
                    columns = GridCells.Fixed(4),
                    contentPadding = PaddingValues(16.dp),
                    verticalArrangement = Arrangement.spacedBy(16.dp),
                    horizontalArrangement = Arrangement.spacedBy(16.dp)
                ) {
                    // Items are counted and looked up by index with no keys, so each grid cell is
                    // identified only by its position in the list.
                    items(count = stickers.size, itemContent = { index ->
                        val sticker = stickers[index]
                        StickerItem(
                            modifier = Modifier.clickable {
                                // Every tile is clickable, but a tap on a locked sticker does
                                // nothing. Only unlocked stickers are passed on to the navigation.
                                if (sticker.unlocked) navigation.onStickerSelected(sticker)
                            },
                            sticker = sticker
                        )
                    })
                }
            }

            is State.Error -> {
                // The error view centers an 80 dp wide alert icon above a message, with the column
                // held 35 dp from each side.
                Box(modifier = Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
                    Column(
                        modifier = Modifier
                            .fillMaxWidth()
                            .padding(horizontal = 35.dp),
                        horizontalAlignment = Alignment.CenterHorizontally
                    ) {
                        Image(
                            painter = painterResource(id = R.drawable.ic_alert),
                            contentDescription = stringResource(id = R.string.general_error),
                            modifier = Modifier.width(80.dp),
                            contentScale = ContentScale.FillWidth
                        )
                        Text(
                            text = stringResource(id = R.string.stickers_loading_error),
                            modifier = Modifier.padding(top = 25.dp),
                            style = LsdTheme.typography.label18.copy(color = Color.Black),
                            textAlign = TextAlign.Center
                        )
                    }
                }
            }

            else -> {
                // Any other State variant shows a fixed header text in black instead of the grid.
                Text(
                    "Samolepky", style = LsdTheme.typography.header39
                        .copy(color = Color.Black)
                )
            }
        }
    }
}
