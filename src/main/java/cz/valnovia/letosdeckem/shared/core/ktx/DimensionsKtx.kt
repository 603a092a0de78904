/*
 * Sizing helpers: two composable conversions between Dp and pixels that read the current
 * LocalDensity, and three WindowSize lookups that map Compact, Medium and Expanded to horizontal
 * and clickable paddings from UiDimens. The padding lookups are plain functions and need no
 * composition.
 */
package cz.valnovia.letosdeckem.shared.core.ktx

import androidx.compose.runtime.Composable
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.unit.Dp
import cz.valnovia.letosdeckem.shared.core.utils.WindowSize
import cz.valnovia.letosdeckem.shared.ui.UiDimens

@Composable
fun Dp.toPx(): Float = with(LocalDensity.current) { toPx() }

@Composable
fun Int.toDp() = with(LocalDensity.current) { toDp() }

fun WindowSize.getHorizontalPadding(): Dp = when (this) {
    WindowSize.Compact -> UiDimens.HORIZONTAL_PADDING_COMPACT
    WindowSize.Medium -> UiDimens.HORIZONTAL_PADDING_MEDIUM
    WindowSize.Expanded -> UiDimens.HORIZONTAL_PADDING_EXPANDED
}

/**
 * For each size the result is getHorizontalPadding minus getClickablePadding, so adding the
 * clickable padding back gives the full horizontal padding.
 */
fun WindowSize.getHorizontalPaddingMinusClickable(): Dp = when (this) {
    WindowSize.Compact -> UiDimens.HORIZONTAL_PADDING_COMPACT - UiDimens.CLICKABLE_PADDING_COMPACT
    WindowSize.Medium -> UiDimens.HORIZONTAL_PADDING_MEDIUM - UiDimens.CLICKABLE_PADDING_MEDIUM_PLUS
    WindowSize.Expanded -> UiDimens.HORIZONTAL_PADDING_EXPANDED - UiDimens.CLICKABLE_PADDING_MEDIUM_PLUS
}

fun WindowSize.getClickablePadding(): Dp = when (this) {
    WindowSize.Compact -> UiDimens.CLICKABLE_PADDING_COMPACT
    else -> UiDimens.CLICKABLE_PADDING_MEDIUM_PLUS
}
