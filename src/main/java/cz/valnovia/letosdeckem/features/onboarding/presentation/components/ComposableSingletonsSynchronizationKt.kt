/*
 * Holds a shared composable lambda that shows a nullable count as label text, drawn in the bar's
 * foreground color from the theme.
 */
package cz.valnovia.letosdeckem.features.onboarding.presentation.components

import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import cz.valnovia.letosdeckem.shared.ui.theme.LsdTheme

/**
 * A null count is shown as 0.
 */
internal val syncedCountText: @Composable (Int?) -> Unit = { it: Int? ->
	Text(
		modifier = Modifier,
		text = (it ?: 0).toString(),
		style = LsdTheme.typography.label18.copy(color = LsdTheme.colors.onBar)
	)
}
