package cz.valnovia.letosdeckem.features.user.register.presentation

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import cz.valnovia.letosdeckem.R
import cz.valnovia.letosdeckem.shared.ui.theme.LsdTheme
import cz.valnovia.letosdeckem.shared.ui.theme.BlueDarker

/**
 * Held as one object-level value so every recomposition reuses the same lambda instance instead of
 * allocating a new one, keeping the button content stable.
 */
@Suppress("ktlint:standard:function-naming", "ktlint:standard:property-naming")
internal object ComposableSingletonsRegisterUserScreen1 {
    // Label of the confirmation text button
    val lambda: @Composable RowScope.() -> Unit = {
        Text(
            text = stringResource(R.string.general_ok),
            style =
                LsdTheme.typography.body18.copy(
                    color = BlueDarker,
                ),
        )
    }
}
