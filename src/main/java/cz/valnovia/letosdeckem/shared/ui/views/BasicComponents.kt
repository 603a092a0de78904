/*
 * Shared Compose building blocks for screens: a loading spinner, a generic error text, two
 * red-surfaced alert banners, and primary and secondary buttons in the app theme. Each function is
 * stateless; what it shows comes from its parameters, string and drawable resources, or the
 * LsdTheme colors, typography and shapes. The two banners lay out an alert icon beside a message
 * the same way and differ only in whether the caller can pass a modifier. NoInternetAnimatedItem
 * wraps the offline banner with a top offset.
 */
package cz.valnovia.letosdeckem.shared.ui.views

import androidx.annotation.StringRes
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.wrapContentSize
import androidx.compose.material.Button
import androidx.compose.material.ButtonDefaults
import androidx.compose.material.OutlinedButton
import androidx.compose.material.Text
import androidx.compose.foundation.BorderStroke
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import cz.valnovia.letosdeckem.R
import cz.valnovia.letosdeckem.shared.ui.theme.LsdShapes
import cz.valnovia.letosdeckem.shared.ui.theme.LsdTheme
import cz.valnovia.letosdeckem.shared.ui.theme.BasicOrange

@Composable
fun DefaultLoading(modifier: Modifier = Modifier){
    // The caller's modifier is extended with fillMaxWidth, so the spinner is centered horizontally
    // across the available width whatever the caller passed.
    Box(modifier = modifier.fillMaxWidth(), contentAlignment = Alignment.Center){
        CircularProgressIndicator(modifier = Modifier.wrapContentSize(), color = BasicOrange)
    }
}

@Composable
fun DefaultError(modifier: Modifier = Modifier) {
    // Unlike DefaultLoading, no size is added here; the message is centered only within whatever
    // space the caller's modifier gives.
    Box(modifier = modifier, contentAlignment = Alignment.Center){
        Text(stringResource(R.string.general_error_encountered))
    }
}

@Composable
fun NoInternetConnectionDisclaimer(@StringRes messageId: Int) {
    // The modifier is built here rather than taken from a parameter, so every use spans the full
    // width, and spacing around it has to come from a wrapping layout, as in
    // NoInternetAnimatedItem. Background comes before padding in the chain, so the red surface
    // also covers the 16dp and 17dp insets.
    Row(
        modifier = androidx.compose.ui.Modifier
            .fillMaxWidth()
            .background(LsdTheme.colors.lightRedSurface)
            .padding(horizontal = 16.dp, vertical = 17.dp),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Image(
            painter = painterResource(id = R.drawable.ic_alert),
            contentDescription = stringResource(id = R.string.general_error),
            modifier = androidx.compose.ui.Modifier
                .padding(horizontal = 5.dp)
                .width(35.dp),
        )
        // In a Row, fillMaxWidth takes the width left after the icon: with the 16dp row inset, 5dp
        // + 35dp + 5dp for the icon and 5dp start padding, the message begins 66dp from the
        // banner's left edge.
        Text(
            stringResource(messageId),
            modifier = androidx.compose.ui.Modifier
                .fillMaxWidth()
                .padding(start = 5.dp),
            style = LsdTheme.typography.label18.copy(
                color = LsdTheme.colors.onPaperBlue,
                lineHeight = 24.sp,
            ),
        )
    }
}

@Composable
fun ContestStateDisclaimer(
    @StringRes messageId: Int,
    modifier: Modifier = Modifier,
) {
    // Same layout as the offline banner, but the caller's modifier comes first in the chain, so
    // any padding it carries sits outside the red background.
    Row(
        modifier = modifier
            .fillMaxWidth()
            .background(LsdTheme.colors.lightRedSurface)
            .padding(horizontal = 16.dp, vertical = 17.dp),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Image(
            painter = painterResource(id = R.drawable.ic_alert),
            contentDescription = stringResource(id = R.string.general_error),
            modifier = Modifier
                .padding(horizontal = 5.dp)
                .width(35.dp),
        )
        Text(
            stringResource(messageId),
            modifier = Modifier
                .fillMaxWidth()
                .padding(start = 5.dp),
            style = LsdTheme.typography.label18.copy(
                color = LsdTheme.colors.onPaperBlue,
                lineHeight = 24.sp,
            ),
        )
    }
}

@Composable
fun PrimaryButton(
    text: String,
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
    enabled: Boolean = true,
) {
    // enabled is passed straight to Button, which uses the default disabled colors from
    // ButtonDefaults alongside the theme's action colors.
    Button(
        onClick = onClick,
        modifier = modifier,
        enabled = enabled,
        shape = LsdShapes.large,
        colors = ButtonDefaults.buttonColors(
            backgroundColor = LsdTheme.colors.actionButton,
            contentColor = LsdTheme.colors.onActionButton,
        ),
    ) {
        // The 6dp vertical padding makes this button taller than SecondaryButton, whose text has
        // none.
        Text(text, style = LsdTheme.typography.label16, modifier = Modifier.padding(vertical = 6.dp))
    }
}

@Composable
fun SecondaryButton(
    text: String,
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
) {
    OutlinedButton(
        onClick = onClick,
        modifier = modifier,
        shape = LsdShapes.large,
        border = BorderStroke(1.dp, LsdTheme.colors.onSecondaryButton),
        colors = ButtonDefaults.outlinedButtonColors(
            backgroundColor = LsdTheme.colors.secondaryButton,
            contentColor = LsdTheme.colors.onSecondaryButton,
        ),
    ) {
        Text(text, style = LsdTheme.typography.label16)
    }
}

/**
 * The offline banner of the Codes screen, shown inside an AnimatedVisibility.
 */
@Composable
fun NoInternetAnimatedItem(topPadding: Dp) {
    // The top padding sits outside the banner, leaving a gap above its red background.
    Box(modifier = Modifier.padding(top = topPadding)) {
        NoInternetConnectionDisclaimer(R.string.codes_no_internet)
    }
}
