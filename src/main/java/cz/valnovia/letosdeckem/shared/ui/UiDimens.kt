package cz.valnovia.letosdeckem.shared.ui

import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

object UiDimens {
    val TOP_BAR_HEIGHT: Dp = 56.dp
    /**
     * Padding widens with the width tier: 16, then 32, then 80 dp.
     */
    val HORIZONTAL_PADDING_COMPACT: Dp = 16.dp
    val HORIZONTAL_PADDING_MEDIUM: Dp = 32.dp
    val HORIZONTAL_PADDING_EXPANDED: Dp = 80.dp
    val CLICKABLE_PADDING_COMPACT: Dp = 4.dp
    val CLICKABLE_PADDING_MEDIUM_PLUS: Dp = 8.dp
}
