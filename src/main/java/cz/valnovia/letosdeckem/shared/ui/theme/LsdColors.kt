/*
 * Holds the app's named color palette as one immutable value, which LsdTheme.colors hands to
 * composables that read the theme.
 */
package cz.valnovia.letosdeckem.shared.ui.theme

import androidx.compose.ui.graphics.Color

/**
 * As a data class, two palettes with the same twenty colors compare equal, and copy can derive a
 * variant by overriding a few entries.
 */
data class LsdColors(
    val bar: Color,
    val onBar: Color,
    val lightBlueSurface: Color,
    val darkBlueSurface: Color,
    val lightRedSurface: Color,
    val lightYellowSurface: Color,
    val actionButton: Color,
    val onActionButton: Color,
    val secondaryButton: Color,
    val onSecondaryButton: Color,
    val onPaperBlue: Color,
    val header: Color,
    val basicGreen: Color,
    val textInput: Color,
    val textInputHint: Color,
    val textInputBackground: Color,
    val basicRed: Color,
    val basicOrange: Color,
    val darkerGreen: Color,
    val darkerOrange: Color
)
