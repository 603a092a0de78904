/*
 * Shows a scrollable, centered prompt that login is required, with a heading, an explanation and
 * three actions. It keeps no state besides the scroll position, and each tap is passed unchanged
 * to the caller's matching callback, which decides what happens next.
 */
package cz.valnovia.letosdeckem.shared.ui.views

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextDecoration
import androidx.compose.ui.unit.dp
import cz.valnovia.letosdeckem.R
import cz.valnovia.letosdeckem.shared.ui.theme.LsdTheme
import cz.valnovia.letosdeckem.shared.ui.theme.GreenDarker
import cz.valnovia.letosdeckem.shared.ui.theme.GrayDarkest
import cz.valnovia.letosdeckem.shared.ui.theme.OrangeDarker
import cz.valnovia.letosdeckem.shared.ui.theme.YellowLightest

@Composable
fun LoginRequired(
    modifier: Modifier = Modifier,
    onLoginClick: () -> Unit,
    onRegisterClick: () -> Unit,
    onForgottenPasswordClick: () -> Unit
) {
  // The caller's modifier comes first, and background is applied before padding, so the yellow
  // also fills the 32dp side gutters. verticalScroll comes last, so content taller than the screen
  // scrolls inside the padded area.
  Column(
      modifier = modifier.background(YellowLightest).padding(horizontal = 32.dp).verticalScroll(rememberScrollState()),
      horizontalAlignment = Alignment.CenterHorizontally,
      verticalArrangement = Arrangement.Top) {
        Text(text = stringResource(R.string.wall_login_required),
            modifier = Modifier.padding(top = 16.dp).fillMaxWidth(),
            style = LsdTheme.typography.header39.copy(color = GreenDarker),
            textAlign = TextAlign.Center)

        Text(text = stringResource(R.string.wall_login_disclaimer),
            modifier = Modifier.padding(top = 32.dp).fillMaxWidth(),
            style = LsdTheme.typography.body21.copy(color = GrayDarkest),
            textAlign = TextAlign.Center)

        // fillMaxWidth comes before padding, so the button spans the column's full inner width and
        // the 32dp gap sits above it.
        PrimaryButton(
            text = stringResource(R.string.login_login_action),
            modifier = Modifier.fillMaxWidth().padding(top = 32.dp),
            onClick = { onLoginClick() }
        )

        // Role.Button makes accessibility services announce this text as a button. Because padding
        // comes before clickable, the 12dp gap above is not part of the tap area.
        Text(
            text = stringResource(R.string.login_forgotten_password),
            modifier = Modifier.padding(top = 12.dp).clickable(role = Role.Button, onClick = { onForgottenPasswordClick() }),
            style = LsdTheme.typography.body18
                .copy(color = OrangeDarker, textDecoration = TextDecoration.Underline)
        )

        // The 40dp gap is larger than the link's 12dp, which visually separates registration from
        // the login group.
        PrimaryButton(
            text = stringResource(R.string.registration_action),
            modifier = Modifier.fillMaxWidth().padding(top = 40.dp),
            onClick = { onRegisterClick() }
        )
      }
}
