/*
 * Bundles the text styles used across screens into one value, which LsdTheme.typography serves to
 * composables.
 */
package cz.valnovia.letosdeckem.shared.ui.theme

import androidx.compose.ui.text.TextStyle

/**
 * As a data class, it provides equality and copy, so a variant can replace a single style and keep
 * the rest.
 */
data class LsdTypography(
    val toolbar: TextStyle,
    val textInput: TextStyle,
    val header39: TextStyle,
    val header32: TextStyle,
    val header25: TextStyle,
    val body21: TextStyle,
    val body18: TextStyle,
    val body17: TextStyle,
    val body14: TextStyle,
    val label16: TextStyle,
    val label18: TextStyle,
    val label14: TextStyle,
)
