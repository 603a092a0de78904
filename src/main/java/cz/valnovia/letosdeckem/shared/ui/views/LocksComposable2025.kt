/*
 * Shows three lock icons and a message under them, both driven only by how many contest codes the
 * list holds; the codes' contents are never read. Lock number n is drawn open once the list has at
 * least n entries, so the row fills left to right as codes are added. The message below counts
 * down the codes still needed, and three or more codes share one final text.
 */
package cz.valnovia.letosdeckem.shared.ui.views

import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp

import cz.valnovia.letosdeckem.R
import cz.valnovia.letosdeckem.features.codes.domain.model.ContestCode
import cz.valnovia.letosdeckem.shared.ui.theme.LsdTheme

/**
 * The caller's modifier is applied only to the outer Column; the inner Row and the message start
 * from a fresh Modifier, so padding passed in wraps the whole block.
 */
@Composable
fun Locks2025(
    modifier: Modifier = Modifier,
    codes: List<ContestCode>
) {
    // Stacks the lock row, a 16dp spacer and the message, all left-aligned except the locks, which
    // the Row centres.
    Column(
        modifier = modifier.fillMaxWidth(),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {

        // One lock per collected code; each lock opens once enough codes are entered
        Row(
            modifier = Modifier.fillMaxWidth(),
            verticalAlignment = Alignment.Top,
            horizontalArrangement = Arrangement.spacedBy(
                space = 36.dp,
                alignment = Alignment.CenterHorizontally
            )
        ) {
            // First lock is closed only for an empty list, so a single code opens it.
            Image(
                painter = painterResource(
                    when (codes.size) {
                        0 -> R.drawable.ic_lock_gray_closed
                        else -> R.drawable.ic_lock_gray_open
                    }
                ),

                contentDescription =
                    stringResource(
                        when (codes.size) {
                            // The description uses the same threshold as the painter, so a screen
                            // reader reports what is drawn; change both when blocks together.
                            0 -> R.string.lock_colorless_closed
                            else -> R.string.lock_colorless_open
                        })
            )
            // Second lock stays closed for zero or one code and opens at two.
            Image(
                painter = painterResource(
                    when (codes.size) {
                        0, 1 -> R.drawable.ic_lock_gray_closed
                        else -> R.drawable.ic_lock_gray_open
                    }
                ),
                contentDescription =
                    stringResource(
                        when (codes.size) {
                            0, 1 -> R.string.lock_colorless_closed
                            else -> R.string.lock_colorless_open
                        })
            )
            // Third lock opens at three codes; a list of five also falls into else, leaving all
            // three open.
            Image(
                painter =
                    painterResource(
                        when (codes.size) {
                            0, 1, 2 -> R.drawable.ic_lock_gray_closed
                            else -> R.drawable.ic_lock_gray_open
                        }
                    ),
                contentDescription =
                    stringResource(
                        when (codes.size) {
                            0, 1, 2 -> R.string.lock_colorless_closed
                            else -> R.string.lock_colorless_open
                        }
                    )
            )
        }

        // Fixed 16dp gap between the icons and the message.
        Spacer(Modifier.fillMaxWidth().height(16.dp))

        // Gets the same list as the locks, so its count matches the locks shown above.
        Disclaimer(codes)
    }
}

@Composable
private fun Disclaimer(codes: List<ContestCode>) {
    // Every branch uses the same style and width and only the string differs; zero, one and two
    // name the remaining count, and any larger size takes the final message.
    when (codes.size) {
        0 ->
            Text(
                text = stringResource(R.string.locks_three_codes_needed),
                modifier = Modifier
                    .fillMaxWidth(),
                style = LsdTheme.typography.label18.copy(
                    color = LsdTheme.colors.onPaperBlue
                )
            )

        1 ->
            Text(
                text = stringResource(R.string.locks_two_more_codes_needed),
                modifier = Modifier
                    .fillMaxWidth(),
                style = LsdTheme.typography.label18.copy(
                    color = LsdTheme.colors.onPaperBlue
                )
            )

        2 ->
            Text(
                text = stringResource(R.string.locks_you_need_one_more_code),
                modifier = Modifier
                    .fillMaxWidth(),
                style = LsdTheme.typography.label18.copy(
                    color = LsdTheme.colors.onPaperBlue
                )
            )

        else -> Text(
            text = stringResource(R.string.locks_no_more_codes_needed),
            modifier = Modifier
                .fillMaxWidth(),
            style = LsdTheme.typography.label18.copy(
                color = LsdTheme.colors.onPaperBlue
            )
        )
    }
}
