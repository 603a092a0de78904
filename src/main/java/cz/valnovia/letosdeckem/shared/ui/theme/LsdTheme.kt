/*
 * Gives composables the current typography and colors, each read from its local holder during
 * composition.
 */
package cz.valnovia.letosdeckem.shared.ui.theme

import androidx.compose.runtime.Composable

object LsdTheme {
    @get:Composable
    val typography: LsdTypography
        get() = LocalLsdTypography.current

    @get:Composable
    val colors: LsdColors
        get() = LocalLsdColors.current
}
