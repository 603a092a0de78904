/*
 * Composables for the app's top bar area, built on Material TopAppBar and LsdTheme colours and
 * type. LsdTopAppBar stacks a themed bar over a full-width decorative strip, ToolbarIcon is a
 * clickable image meant for the bar's navigation or action slots, and ProfileSection shows a
 * user's login next to a round avatar loaded by URL. They share no state and need no call order.
 */
package cz.valnovia.letosdeckem.shared.ui.views

import androidx.compose.foundation.Image
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material.IconButton
import androidx.compose.material.Text
import androidx.compose.material.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.ColorFilter
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.role
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import cz.valnovia.letosdeckem.App
import cz.valnovia.letosdeckem.R
import cz.valnovia.letosdeckem.features.user.domain.model.User
import cz.valnovia.letosdeckem.shared.core.ktx.getPainterWithPlaceholder
import cz.valnovia.letosdeckem.shared.ui.theme.LsdTheme

/**
 * @param title title of the AppBar
 * @param navigationIcon content displayed before title
 * @param actions content displayed after title
 */
@Composable
internal fun LsdTopAppBar(
    title: String,
    modifier: Modifier = Modifier,
    navigationIcon: @Composable (() -> Unit)? = null,
    actions: @Composable RowScope.() -> Unit = {},
) {
    // The column stacks the bar and the strip so that callers' modifier applies to both as one
    // unit.
    Column(
        modifier = modifier.fillMaxWidth(),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        // statusBarsPadding pads the bar itself, so the background colour does not reach under the
        // status bar.
        TopAppBar(
            title = {
                Text(
                    text = title,
                    style = LsdTheme.typography.toolbar
                )
            },
            modifier = Modifier.statusBarsPadding(),
            navigationIcon = navigationIcon,
            actions = actions,
            backgroundColor = LsdTheme.colors.bar
        )

        // The strip carries no content description, so accessibility services treat it as
        // decoration; FillWidth scales the image to the row width inside the fixed 8 dp height.
        Image(
            painter = painterResource(R.drawable.rainbow_line),
            contentDescription = null,
            modifier = Modifier.fillMaxWidth().height(8.dp),
            contentScale = ContentScale.FillWidth
        )
    }
}

@Composable
internal fun ToolbarIcon(
    iconResId: Int,
    contentDescription: String?,
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
    colorFilter: ColorFilter? = null,
) {
    IconButton(
        onClick = onClick,
        modifier = modifier
    ) {
        // IconButton handles the click and ripple; the Button role on the image makes screen
        // readers announce it as a button.
        Image(
            painter = painterResource(iconResId),
            contentDescription = contentDescription,
            modifier = Modifier.semantics { role = Role.Button },
            colorFilter = colorFilter
        )
    }
}

@Composable
internal fun ProfileSection(
    modifier: Modifier = Modifier,
    user: User,
    contentDescription: String?,
    onClick: () -> Unit
) {
    // The whole row is one click target, so tapping either the login or the avatar calls onClick.
    Row(
        modifier = modifier
            .clickable { onClick() }
            .semantics { role = Role.Button },
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.CenterVertically
    ) {
        // The login gets 37% of the row width; in a 360 dp row that is about 133 dp. End alignment
        // keeps it next to the avatar, and longer names are cut to one line with an ellipsis.
        Text(
            text = user.login,
            modifier = Modifier.fillMaxWidth(fraction = .37f),
            style = LsdTheme.typography.label18.copy(color = LsdTheme.colors.onBar),
            textAlign = TextAlign.End,
            overflow = TextOverflow.Ellipsis,
            maxLines = 1
        )
        // The avatar URL is the base from App.backendUrlOr plus the avatar path and user.id. The
        // image is cropped to a 40 dp circle.
        Image(
            painter = getPainterWithPlaceholder("${App.backendUrlOr("https://kids-portal.example/dp/")}rest/Avatar/avatar/${user.id}"),
            contentDescription = contentDescription,
            modifier = Modifier
                .padding(start = 4.dp, end = 12.dp)
                .height(40.dp)
                .width(40.dp)
                .clip(CircleShape),
            contentScale = ContentScale.Crop
        )
    }
}
