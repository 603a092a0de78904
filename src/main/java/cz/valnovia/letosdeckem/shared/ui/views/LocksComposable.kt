/*
 * Works out from a list of contest codes which of three locks are open, draws the locks in a row
 * and writes a hint below them. Locks reads the codes once. The first red code opens the red side
 * lock and the first green code opens the green side lock. A later code of a colour whose side
 * lock is already open opens the middle lock in that colour, as long as the middle lock is still
 * COMBINED. The two side flags and the middle lock type then go to Disclaimer. Disclaimer picks a
 * message and, through FromRedLocation or FromGreenLocation, points to where the missing codes
 * come from. Nothing is remembered between compositions; the lock state is rebuilt from codes each
 * time.
 */
package cz.valnovia.letosdeckem.shared.ui.views

import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.ColorFilter
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import cz.valnovia.letosdeckem.R
import cz.valnovia.letosdeckem.features.codes.domain.model.CodeType
import cz.valnovia.letosdeckem.features.codes.domain.model.ContestCode
import cz.valnovia.letosdeckem.shared.model.LockType
import cz.valnovia.letosdeckem.shared.ui.theme.LsdTheme

@Composable
fun Locks(modifier: Modifier = Modifier, codes: List<ContestCode>) {
    // find which locks are open

    // middle lock
    var middleLock = LockType.COMBINED
    // redLock and greenLock are true when that side lock is open. middleLock stays COMBINED while
    // the middle lock is closed, and otherwise holds the colour of the code that opened it.
    var redLock = false
    var greenLock = false

    // go through one by one
    for (code in codes) {

        // check if end condition already met
        if (redLock && greenLock && middleLock != LockType.COMBINED) break

        // Trace for RED, GREEN, RED: redLock becomes true, then greenLock becomes true. The second
        // RED finds redLock open and middleLock COMBINED, so middleLock becomes RED. Once the
        // middle lock is set, a further code only sets its side flag to true again, so extra codes
        // change nothing. Any type other than CodeType.RED takes the green branch.
        if (code.type == CodeType.RED) {
            if (redLock && middleLock == LockType.COMBINED)
                middleLock = LockType.RED
            else
                redLock = true
        }
        else { // GREEN
            // Same rule as the red branch: a green code opens the middle lock only if the green
            // lock is already open.
            if (greenLock && middleLock == LockType.COMBINED)
                middleLock = LockType.GREEN
            else
                greenLock = true
        }
    }

    // With an empty codes list the loop does nothing, so this draws all three locks closed and
    // Disclaimer asks for three codes.
    Column(
        modifier = modifier.fillMaxWidth(),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {

        // Locks
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.spacedBy(36.dp, Alignment.CenterHorizontally),
            verticalAlignment = Alignment.Top,
        ) {

            // The row is laid out as green lock, middle lock, red lock, spaced 36dp apart and
            // centred.
            if (greenLock) {
                Image(
                    painter = painterResource(R.drawable.ic_lock_green_open),
                    contentDescription = stringResource(R.string.lock_green_state_open)
                )
            } else {
                Image(
                    painter = painterResource(R.drawable.ic_lock_green_closed),
                    contentDescription = stringResource(R.string.lock_green_state_closed)
                )
            }

            // The middle lock uses the same open icon as the side lock of its colour; only the
            // COMBINED state shows the closed combined icon.
            when (middleLock) {
                LockType.GREEN -> {
                    Image(
                        painter = painterResource(R.drawable.ic_lock_green_open),
                        contentDescription = stringResource(R.string.lock_green_state_open)
                    )
                }

                LockType.RED -> {
                    Image(
                        painter = painterResource(R.drawable.ic_lock_red_open),
                        contentDescription = stringResource(R.string.lock_red_state_open)
                    )
                }

                LockType.COMBINED -> {
                    Image(
                        painter = painterResource(R.drawable.ic_lock_combined),
                        contentDescription = stringResource(R.string.lock_combined_closed)
                    )
                }
            }

            if (redLock) {
                Image(
                    painter = painterResource(R.drawable.ic_lock_red_open),
                    contentDescription = stringResource(R.string.lock_red_state_open)
                )
            } else {
                Image(
                    painter = painterResource(R.drawable.ic_lock_red_closed),
                    contentDescription = stringResource(R.string.lock_red_state_closed)
                )
            }
        }

        // little gap
        Spacer(modifier = Modifier
            .fillMaxWidth()
            .height(16.dp))

        // disclaimer
        Disclaimer(greenLock, middleLock, redLock)
    }
}

/**
 * Chooses the hint text from the lock state computed by Locks, and adds location rows that say
 * where the needed codes can be found. If no branch matches, nothing is drawn; middle GREEN with
 * the green lock closed is one such case, and Locks never produces it.
 */
@Composable
private fun Disclaimer(
    greenLockOpen: Boolean,
    middleLockType: LockType,
    redLockOpen: Boolean
) {
    when (middleLockType) {
        // The middle lock is open in green, so only the red lock can still be closed, and one red
        // code is missing.
        LockType.GREEN -> {
            if (greenLockOpen && !redLockOpen) {
                Column(
                    modifier = Modifier.fillMaxWidth(),
                    verticalArrangement = Arrangement.Top,
                    horizontalAlignment = Alignment.Start
                ) {
                    Text(
                        text = stringResource(R.string.locks_you_need_one_more_code),
                        modifier = Modifier.fillMaxWidth(),
                        style = LsdTheme.typography.label18.copy(color = LsdTheme.colors.onPaperBlue)
                    )
                    FromRedLocation(false)
                }

            } else if (greenLockOpen && redLockOpen) {
                Text(
                    text = stringResource(R.string.locks_no_more_codes_needed),
                    modifier = Modifier.fillMaxWidth(),
                    style = LsdTheme.typography.label18.copy(color = LsdTheme.colors.onPaperBlue)
                )
            }
        }

        // Mirror of the GREEN case: only the green lock can still be closed.
        LockType.RED -> {
            if (!greenLockOpen && redLockOpen) {
                Column(
                    modifier = Modifier.fillMaxWidth(),
                    verticalArrangement = Arrangement.Top,
                    horizontalAlignment = Alignment.Start
                ) {
                    Text(
                        text = stringResource(R.string.locks_you_need_one_more_code),
                        modifier = Modifier.fillMaxWidth(),
                        style = LsdTheme.typography.label18.copy(color = LsdTheme.colors.onPaperBlue)
                    )
                    FromGreenLocation(false)
                }
            } else if (greenLockOpen && redLockOpen) {
                Text(
                    text = stringResource(R.string.locks_no_more_codes_needed),
                    modifier = Modifier.fillMaxWidth(),
                    style = LsdTheme.typography.label18.copy(color = LsdTheme.colors.onPaperBlue)
                )
            }
        }

        // The middle lock is closed, so the number of missing codes is one for the middle lock
        // plus one for each closed side lock.
        LockType.COMBINED -> {
            // Both side locks are open, so a code of either colour will open the middle lock.
            if (greenLockOpen && redLockOpen) {
                Text(
                    text = stringResource(R.string.locks_any_code_needed),
                    modifier = Modifier.fillMaxWidth(),
                    style = LsdTheme.typography.label18.copy(color = LsdTheme.colors.onPaperBlue)
                )
            } else if (greenLockOpen) {
                Column(
                    modifier = Modifier.fillMaxWidth(),
                    verticalArrangement = Arrangement.Top,
                    horizontalAlignment = Alignment.Start
                ) {
                    Text(
                        text = stringResource(R.string.locks_two_more_codes_needed),
                        modifier = Modifier.fillMaxWidth(),
                        style = LsdTheme.typography.label18.copy(color = LsdTheme.colors.onPaperBlue)
                    )
                    FromRedLocation(false)
                }
            } else if (redLockOpen) {
                Column(
                    modifier = Modifier.fillMaxWidth(),
                    verticalArrangement = Arrangement.Top,
                    horizontalAlignment = Alignment.Start
                ) {
                    Text(
                        text = stringResource(R.string.locks_two_more_codes_needed),
                        modifier = Modifier.fillMaxWidth(),
                        style = LsdTheme.typography.label18.copy(color = LsdTheme.colors.onPaperBlue)
                    )
                    FromGreenLocation(false)
                }
            } else {
                Column(
                    modifier = Modifier.fillMaxWidth(),
                    verticalArrangement = Arrangement.Top,
                    horizontalAlignment = Alignment.Start
                ) {
                    Text(
                        text = stringResource(R.string.locks_three_codes_needed),
                        modifier = Modifier.fillMaxWidth(),
                        style = LsdTheme.typography.label18.copy(color = LsdTheme.colors.onPaperBlue)
                    )
                    // Both locations use the longer wording; every other hint uses the shorter
                    // one.
                    FromGreenLocation(true)
                    FromRedLocation(true)
                }

            }
        }
    }
}

/**
 * Draws one row made of the "from" text, a map icon tinted basicRed and the red location name in
 * upper case. The row is padded 10dp from the text above it.
 */
@Composable
private fun FromRedLocation(longerVersion: Boolean) {
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .padding(top = 10.dp),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.CenterVertically
    ) {
        // longerVersion only switches the leading text resource; the icon and the location name
        // stay the same.
        val text = stringResource(if (longerVersion) R.string.locks_from_longer else R.string.locks_from_shorter)
        Text(
            text = text,
            style = LsdTheme.typography.label18.copy(color = LsdTheme.colors.onPaperBlue)
        )
        Image(
            painter = painterResource(R.drawable.ic_map),
            contentDescription = "",
            modifier = Modifier
                .padding(vertical = 6.dp)
                .height(18.dp),
            colorFilter = ColorFilter.tint(LsdTheme.colors.basicRed),
        )
        Text(
            text = stringResource(R.string.locks_red_location).uppercase(),
            style = LsdTheme.typography.label18.copy(color = LsdTheme.colors.basicRed)
        )
    }
}

/**
 * Green counterpart of FromRedLocation: the icon and the location name use basicGreen, and the
 * name comes from locks_green_location.
 */
@Composable
private fun FromGreenLocation(longerVersion: Boolean) {
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .padding(top = 10.dp),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.CenterVertically
    ) {
        // Same choice between the longer and the shorter text as in FromRedLocation.
        val text = stringResource(if (longerVersion) R.string.locks_from_longer else R.string.locks_from_shorter)
        Text(
            text = text,
            style = LsdTheme.typography.label18.copy(color = LsdTheme.colors.onPaperBlue)
        )
        Image(
            painter = painterResource(R.drawable.ic_map),
            contentDescription = "",
            modifier = Modifier
                .padding(vertical = 6.dp)
                .width(18.dp),
            colorFilter = ColorFilter.tint(LsdTheme.colors.basicGreen),
        )
        Text(
            text = stringResource(R.string.locks_green_location).uppercase(),
            style = LsdTheme.typography.label18.copy(color = LsdTheme.colors.basicGreen)
        )
    }
}
