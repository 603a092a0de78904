/*
 * Shows the result of a successful code entry. CodeSuccessScreen sets the status bar colour,
 * collects the view model's screen state and, by its progress, shows a spinner, nothing, or
 * ScaffoldContent. ScaffoldContent lists the acquired codes, adds StickerAcquiredSection when
 * stickers were unlocked, and pins a photo button at the bottom. Once the content is shown, it
 * asks the view model to show the rating dialog. The caller supplies the navigation callbacks, and
 * Koin supplies the view model unless one is passed in.
 */
package cz.valnovia.letosdeckem.features.codes.successcode.presentation

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.isSystemInDarkTheme
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.wrapContentSize
import androidx.compose.material.CircularProgressIndicator
import androidx.compose.material.Scaffold
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import com.google.accompanist.systemuicontroller.rememberSystemUiController
import cz.valnovia.letosdeckem.R
import cz.valnovia.letosdeckem.features.codes.successcode.presentation.model.CodeSuccessScreenState
import cz.valnovia.letosdeckem.shared.core.data.State
import cz.valnovia.letosdeckem.shared.ui.theme.LsdTheme
import cz.valnovia.letosdeckem.shared.ui.theme.BlueDarker
import cz.valnovia.letosdeckem.shared.ui.theme.GreenDarker
import cz.valnovia.letosdeckem.shared.ui.views.LsdTopAppBar
import cz.valnovia.letosdeckem.shared.ui.views.Locks2025
import cz.valnovia.letosdeckem.shared.ui.views.PrimaryButton
import cz.valnovia.letosdeckem.shared.ui.views.ToolbarIcon
import org.koin.androidx.compose.koinViewModel

@Composable
fun CodeSuccessScreen(
    navigation: CodeSuccessScreenNavigation,
    viewModel: CodeSuccessViewModel = koinViewModel()
) {
    // This runs on every recomposition. Dark icons are used only when the system is not in dark
    // theme, so the icons contrast with the bar.
    rememberSystemUiController().setStatusBarColor(
        color = LsdTheme.colors.bar,
        darkIcons = !isSystemInDarkTheme()
    )

    // Each emission of the stream recomposes the screen; reading value at once gives a snapshot of
    // the latest emission.
    val screenState: CodeSuccessScreenState = viewModel.screenStateStream.collectAsState().value

    Scaffold(
        topBar = {
            LsdTopAppBar(
                title = stringResource(R.string.codes_success_title),
                actions = {
                    ToolbarIcon(
                        iconResId = R.drawable.ic_back,
                        contentDescription = stringResource(R.string.general_back),
                        onClick = navigation::onCloseClick
                    )
                }
            )
        },
        content = { contentPadding ->
            when (screenState.progress) {
                is State.Loading -> {
                    // While loading, a spinner is centred over the whole content area;
                    // contentPadding is not applied in any branch.
                    Box(
                        modifier = Modifier.fillMaxSize(),
                        contentAlignment = Alignment.Center
                    ) {
                        CircularProgressIndicator(modifier = Modifier.wrapContentSize())
                    }
                }

                is State.Error -> {
                    // nothing is shown on error
                }

                else -> ScaffoldContent(screenState, navigation, viewModel)
            }

        }
    )
}

@Composable
fun ScaffoldContent(
    state: CodeSuccessScreenState,
    navigation: CodeSuccessScreenNavigation,
    viewModel: CodeSuccessViewModel
) {
    // The Unit key makes this run once each time ScaffoldContent enters composition, not on each
    // new state. If progress goes back to Loading and returns, the content is rebuilt and the
    // dialog request fires again.
    LaunchedEffect(Unit) {
        viewModel.showRatingDialog()
    }

    Column(
        modifier = Modifier
            .fillMaxSize()
            .background(LsdTheme.colors.lightBlueSurface)
    ) {
        // weight(1f) gives this column all height left over, which pushes the button box below it
        // to the bottom edge.
        Column(
            modifier = Modifier.padding(horizontal = 32.dp).weight(1f),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            Text(
                text = stringResource(R.string.codes_success_sucessfull_code),
                modifier = Modifier.fillMaxWidth().padding(top = 16.dp),
                style = LsdTheme.typography.header39.copy(color = GreenDarker),
                textAlign = TextAlign.Center
            )

            // Data can still be null in the content branch; then only the heading and the button
            // appear.
            val data = state.progress.data
            data?.let {
                // A null acquiredCodes list is passed on as an empty list.
                Locks2025(
                    modifier = Modifier.padding(top = 16.dp),
                    codes = data.acquiredCodes ?: mutableListOf()
                )

                // The section is shown only for a positive count. For example, 2 shows it with "2"
                // in the text, while 0 or a negative value shows nothing.
                if (data.unlockedStickers > 0) {
                    StickerAcquiredSection(
                        modifier = Modifier.fillMaxWidth().padding(top = 16.dp),
                        newStickersCount = data.unlockedStickers
                    )
                }
            }

        }
        Box(
            modifier = Modifier.fillMaxWidth().background(LsdTheme.colors.darkBlueSurface),
            contentAlignment = Alignment.TopStart
        ) {

            // The click goes straight to the navigation callback, without passing through the view
            // model.
            PrimaryButton(
                text = stringResource(R.string.codes_success_take_photo),
                onClick = navigation::onTakePhotoClick,
                modifier = Modifier.fillMaxWidth()
                    .padding(horizontal = 32.dp)
                    .padding(vertical = 16.dp)
            )
        }
    }

}

@Composable
private fun StickerAcquiredSection(modifier: Modifier = Modifier, newStickersCount: Int? = null) {
    // The guard is repeated so that a call using the null default draws nothing.
    if (newStickersCount != null && newStickersCount > 0) {
        Column(
            modifier = modifier,
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            // The count is turned into a string before it goes into the resource's format
            // argument.
            Text(
                text = stringResource(R.string.codes_success_sticker_earned, newStickersCount.toString()),
                modifier = Modifier.fillMaxWidth().padding(bottom = 8.dp),
                style = LsdTheme.typography.header32.copy(color = BlueDarker),
                textAlign = TextAlign.Center
            )
            // FillHeight scales the image to the fixed 160 dp height and keeps its aspect ratio.
            Image(
                painter = painterResource(R.drawable.stickers),
                contentDescription = stringResource(R.string.accessibility_stickers),
                contentScale = ContentScale.FillHeight,
                modifier = Modifier.height(160.dp)
            )
        }
    }
}
