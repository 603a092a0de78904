/*
 * Keeps composable lambdas for the manage-users screen as object fields, so each is created once
 * and reused. Both draw body18 text in BlueDarker; the OK label needs a RowScope receiver to fit
 * button content.
 */
package cz.valnovia.letosdeckem.features.user.manage.presentation

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource

import cz.valnovia.letosdeckem.R
import cz.valnovia.letosdeckem.shared.ui.theme.LsdTheme
import cz.valnovia.letosdeckem.shared.ui.theme.BlueDarker

internal object ComposableSingletonsManageUsersScreenKt {

    /**
     * Draws the OK label in body18 BlueDarker and needs a RowScope receiver.
     */
    internal val okButtonText: @Composable RowScope.() -> Unit = {
        Text(
            stringResource(R.string.general_ok),
            style = LsdTheme.typography.body18.copy(color = BlueDarker)
        )
    }

    /**
     * Shows a fixed Czech literal rather than a stringResource lookup, and needs no receiver, so
     * any composable slot can call it.
     */
    internal val logoutErrorText: @Composable () -> Unit = {
        Text(
            "Při odhlašování došlo k chybě, zkuste to prosím později.",
            style = LsdTheme.typography.body18.copy(color = BlueDarker)
        )
    }
}
