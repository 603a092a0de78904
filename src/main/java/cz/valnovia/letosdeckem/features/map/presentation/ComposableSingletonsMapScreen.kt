/*
 * Holds reusable composable lambdas for the map screen's overlay states: story ended, no
 * connection and loading. Each has an AnimatedVisibilityScope receiver, so it can be passed as the
 * content of an AnimatedVisibility block that fades or slides it in and out.
 */
package cz.valnovia.letosdeckem.features.map.presentation

import androidx.compose.animation.AnimatedVisibilityScope
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.wrapContentSize
import androidx.compose.material.CircularProgressIndicator
import androidx.compose.material.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import cz.valnovia.letosdeckem.R
import cz.valnovia.letosdeckem.shared.ui.views.ContestStateDisclaimer
import cz.valnovia.letosdeckem.shared.ui.views.NoInternetConnectionDisclaimer

/**
 * Shows the contest-state disclaimer with the map's story-ended message.
 */
internal val storyEndedContent: @Composable AnimatedVisibilityScope.() -> Unit = {
    ContestStateDisclaimer(messageId = R.string.map_story_ended)
}

/**
 * Shows the no-internet disclaimer with the map's own offline message.
 */
internal val connectionLostContent: @Composable AnimatedVisibilityScope.() -> Unit = {
    NoInternetConnectionDisclaimer(messageId = R.string.map_no_internet)
}

/**
 * Paints a spinner on the theme's background color, and wrapContentSize keeps the spinner at its
 * own size.
 */
internal val loadingOverlayContent: @Composable AnimatedVisibilityScope.() -> Unit = {
    CircularProgressIndicator(
        modifier = Modifier
            .background(MaterialTheme.colors.background)
            .wrapContentSize()
    )
}
