/*
 * Draws the onboarding synchronization screen from an OnboardingScreenState: a centered column on
 * the light blue surface holds a heading, an orange spinner and two label rows. The composable
 * only reads the state, and each recomposition with a new state picks the row texts again. The
 * locations row turns locationFileState into a syncing or done label, and the stickers row turns
 * totalStickersCount and stickersDownloaded into a running count. States other than Loading and
 * Loaded leave the right side of a row empty, so only its left label shows.
 */
package cz.valnovia.letosdeckem.features.onboarding.presentation.components

import androidx.compose.animation.Crossfade
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.wrapContentSize
import androidx.compose.material.Text
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp

import cz.valnovia.letosdeckem.R
import cz.valnovia.letosdeckem.features.onboarding.presentation.OnboardingViewModel
import cz.valnovia.letosdeckem.features.onboarding.presentation.model.OnboardingScreenState
import cz.valnovia.letosdeckem.shared.core.data.State
import cz.valnovia.letosdeckem.shared.ui.theme.LsdTheme
import cz.valnovia.letosdeckem.shared.ui.theme.BasicOrange

@Composable
fun SynchronizationProgress(modifier: Modifier, state: OnboardingScreenState, viewModel: OnboardingViewModel) {
  Column(
    modifier = modifier.background(LsdTheme.colors.lightBlueSurface),
    verticalArrangement = Arrangement.Center,
    horizontalAlignment = Alignment.CenterHorizontally
  ) {
    Text(
      text = stringResource(R.string.onboarding_synchronization_in_progress),
      modifier = Modifier.padding(horizontal = 32.dp),
      style = LsdTheme.typography.header39.copy(color = LsdTheme.colors.onBar),
      textAlign = TextAlign.Center,
    )

    // The spinner shows whatever the row states are, and its 64 dp vertical padding spaces the
    // heading from the rows.
    CircularProgressIndicator(
      modifier = Modifier
        .padding(vertical = 64.dp)
        .wrapContentSize(), color = BasicOrange
    )

    // SpaceBetween pins the label to the left and the status to the right, inside the 32 dp side
    // padding.
    Row(
      modifier = Modifier.fillMaxWidth()
        .padding(horizontal = 32.dp),
      horizontalArrangement = Arrangement.SpaceBetween,
      verticalAlignment = Alignment.Top
    ) {
      Text(
        text = stringResource(R.string.onboarding_synchronization_locations),
        style = LsdTheme.typography.label18.copy(color = LsdTheme.colors.onBar)
      )

      // Only the state's type decides which text appears, and any other state draws nothing on the
      // right.
      when (val locationFileState = state.locationFileState) {
        is State.Loading -> {
          Text(
            text = stringResource(R.string.onboarding_synchronization_syncing),
            style = LsdTheme.typography.label18.copy(color = LsdTheme.colors.onBar)
          )
        }
        is State.Loaded -> {
          Text(
            text = stringResource(R.string.onboarding_synchronization_done),
            style = LsdTheme.typography.label18.copy(color = LsdTheme.colors.onBar)
          )
        }
        else -> { }
      }
    }


    // The 8 dp top padding is added after the side padding, placing this row just below the
    // locations row.
    Row(
      modifier = Modifier.fillMaxWidth()
        .padding(horizontal = 32.dp)
        .padding(top = 8.dp),
      horizontalArrangement = Arrangement.SpaceBetween,
      verticalAlignment = Alignment.Top
    ) {
      Text(
        text = stringResource(R.string.onboarding_synchronization_stickers),
        style = LsdTheme.typography.label18.copy(color = LsdTheme.colors.onBar)
      )

      // Binding to a local lets the Loaded branch smart cast and read totalStickersCount.data.
      when (val totalStickersCount = state.totalStickersCount) {
        is State.Loading -> {
          Text(
            text = "???",
            style = LsdTheme.typography.label18.copy(color = LsdTheme.colors.onBar)
          )
        }
        is State.Loaded -> {
          Row(
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.Top
          ) {
            // Crossfade fades from the old downloaded count to the new one on each change, so with
            // 12 of 40 downloaded the row reads 12/40 and the 12 fades into 13 on the next update.
            Crossfade(
              targetState = state.stickersDownloaded.data,
            ) {
              Text(
                text = "$it",
                style = LsdTheme.typography.label18.copy(color = LsdTheme.colors.onBar)
              )
            }

            // The total sits in its own Text, so it stays still while only the downloaded count
            // animates.
            Text(
              text = "/${totalStickersCount.data}",
              style = LsdTheme.typography.label18.copy(color = LsdTheme.colors.onBar)
            )

          }
        }
        else -> { }
      }
    }

  }
}
