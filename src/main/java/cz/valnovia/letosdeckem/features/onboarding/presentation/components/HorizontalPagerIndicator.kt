/*
 * Draws a row of round dots, one for each of the pagerCount pages, spaced apart by the dot size.
 * The dot of the pager's current page gets the active colour, and every other dot gets the
 * inactive one. Each dot carries an accessibility description that says whether it is selected.
 */
package cz.valnovia.letosdeckem.features.onboarding.presentation.components

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.pager.PagerState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.unit.Dp
import cz.valnovia.letosdeckem.R

/**
 * A dot per page; the current page's dot has the active colour.
 */
@Composable
fun HorizontalPagerIndicator(
    pagerCount: Int,
    pagerState: PagerState,
    modifier: Modifier = Modifier,
    activeColor: Color,
    inactiveColor: Color,
    indicatorSize: Dp,
) {
    // The gap between dots equals the dot diameter; for example, 8.dp dots sit 8.dp apart.
    Row(modifier = modifier, horizontalArrangement = Arrangement.spacedBy(indicatorSize)) {
        // pagerCount, not the pager's own page count, decides how many dots are drawn; a count of
        // 0 draws an empty row.
        repeat(pagerCount) { page ->
            val selected = page == pagerState.currentPage
            // The description is chosen per dot from its selection, so a screen reader can tell
            // which dot is the current page.
            val description = stringResource(if (selected) R.string.accessibility_selected else R.string.accessibility_not_selected)
            Box(
                modifier = Modifier
                    .size(indicatorSize)
                    .background(if (selected) activeColor else inactiveColor, CircleShape)
                    .semantics { contentDescription = description }
            )
        }
    }
}
