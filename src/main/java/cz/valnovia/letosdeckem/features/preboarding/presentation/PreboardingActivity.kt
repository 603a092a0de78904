/*
 * Decides at startup whether the user may enter the main app, based on force-update data read from
 * the view model's screen state stream. While that data is loading, idle or in any other state, a
 * centred spinner with the logo is shown. Once it is loaded, the activity either opens
 * MainActivity and finishes itself, or shows a teaser screen. The teaser shows an
 * unsupported-version message with a store link when the required version is above 127, and
 * otherwise a coming-soon message.
 */
package cz.valnovia.letosdeckem.features.preboarding.presentation

import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.isSystemInDarkTheme
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material.CircularProgressIndicator
import androidx.compose.material.Scaffold
import androidx.compose.material.Surface
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import cz.valnovia.letosdeckem.MainActivity
import cz.valnovia.letosdeckem.R
import cz.valnovia.letosdeckem.shared.core.data.State
import cz.valnovia.letosdeckem.shared.ui.theme.LsdTheme
import cz.valnovia.letosdeckem.shared.ui.theme.GrayDarkest
import cz.valnovia.letosdeckem.shared.ui.views.PrimaryButton
import org.koin.androidx.viewmodel.ext.android.viewModel

class PreboardingActivity : ComponentActivity() {

    /**
     * Resolved lazily through Koin on first access, so it is created only when setContent first
     * reads the stream.
     */
    private val viewModel: PreboardingViewModel by viewModel()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContent {
            LsdTheme(
                darkTheme = isSystemInDarkTheme(),
            ) {
                // collectAsState makes this block recompose on every emission, so the branch below
                // is re-evaluated each time the force-update data changes.
                val screenState = viewModel
                    .screenStateStream
                    .collectAsState()
                    .value

                Surface {
                    // Worked cases: minimalVersion 120 with the season running opens the main app;
                    // minimalVersion 0 opens it even when the season is not running;
                    // minimalVersion 130 shows the unsupported screen; minimalVersion 100 with the
                    // season stopped shows the coming-soon screen.
                    @Suppress("NestedBlockDepth")
                    when (val data = screenState.forceUpdateData) {
                        is State.Loading,
                        State.Idle,
                        -> Loading()
                        is State.Loaded -> {
                            // 127 is the version code of this build
                            if (127 >= data.data.minimalVersion && data.data.isSeasonRunning) {
                                // The spinner is kept on screen while the transition to
                                // MainActivity starts, so no blank frame appears.
                                Loading()
                                startActivity(Intent(this, MainActivity::class.java))
                                // Finishing removes this screen from the back stack, so pressing
                                // back in the main app does not return here.
                                finish()
                            } else if (data.data.minimalVersion == 0) {
                                // A minimal version of 0 lets the user through regardless of the
                                // season flag.
                                Loading()
                                startActivity(Intent(this, MainActivity::class.java))
                                finish()
                            } else {
                                // Reached only when the version is too old or, with a version of
                                // 127 or lower, the season is not running.
                                Scaffold(
                                    topBar = {},
                                ) {
                                    ScaffoldContent(
                                        data.data.minimalVersion,
                                        data.data.isSeasonRunning
                                    )
                                }
                            }
                        }
                        else -> Loading()
                    }
                }
            }
        }
    }

    /**
     * Full-screen teaser column that ScaffoldContent centres vertically, with the teaser image on
     * top and one of two messages below it.
     */
    @Composable
    private fun ScaffoldContent(minimalVersion: Int, isSeasonRunning: Boolean) {
        Column(
            modifier = Modifier
                .fillMaxSize()
                .background(LsdTheme.colors.lightBlueSurface)
                .padding(horizontal = 32.dp),
            verticalArrangement = Arrangement.Center,
        ) {
            Image(
                painter = painterResource(R.drawable.teaser),
                contentDescription = "",
                modifier = Modifier.fillMaxWidth(),
                contentScale = ContentScale.FillWidth,
            )

            // A version of 127 or lower can only get here when the season is not running, so the
            // coming-soon text is the right message for it.
            if (127 < minimalVersion) {
                UnsupportedVersion()
            } else {
                ComingSoon()
            }
        }
    }

    @Composable
    private fun UnsupportedVersion() {
        Text(
            text = stringResource(id = R.string.preboarding_unsupported_version),
            modifier = Modifier
                .fillMaxWidth()
                .padding(top = 32.dp),
            style = LsdTheme.typography.body21.copy(color = GrayDarkest),
            textAlign = TextAlign.Center,
        )

        // First tries the market scheme so an installed store app opens directly on this package.
        // If no activity handles it, the https store page is opened instead.
        PrimaryButton(
            text = stringResource(id = R.string.preboarding_download_latest),
            onClick = {
                try {
                    startActivity(
                        Intent(
                            Intent.ACTION_VIEW,
                            Uri.parse("market://details?id=$packageName")
                        )
                    )
                } catch (e: ActivityNotFoundException) {
                    startActivity(
                        Intent(
                            Intent.ACTION_VIEW,
                            Uri.parse("https://play.google.com/store/apps/details?id=$packageName")
                        )
                    )
                }
            },
            modifier = Modifier
                .fillMaxWidth()
                .padding(top = 16.dp),
        )
    }

    @Composable
    private fun ComingSoon() {
        Text(
            text = stringResource(id = R.string.preboarding_coming_soon),
            modifier = Modifier
                .fillMaxWidth()
                .padding(top = 32.dp),
            style = LsdTheme.typography.body21.copy(color = GrayDarkest),
            textAlign = TextAlign.Center,
        )

        // Has no top padding, so this bold line sits directly under the coming-soon text.
        Text(
            text = stringResource(id = R.string.preboarding_be_ready),
            modifier = Modifier.fillMaxWidth(),
            style = LsdTheme.typography.body21.copy(color = GrayDarkest, fontWeight = FontWeight.Bold),
            textAlign = TextAlign.Center,
        )
    }

    @Composable
    private fun Loading() {
        // Box stacks its children in order, so the logo is drawn over the 150 dp spinner and
        // centred inside its ring.
        Box(
            modifier = Modifier.fillMaxSize(),
            contentAlignment = Alignment.Center,
        ) {
            CircularProgressIndicator(
                modifier = Modifier.size(150.dp)
            )
            Image(
                painter = painterResource(R.drawable.ic_logo),
                contentDescription = stringResource(R.string.preboarding_logo),
                modifier = Modifier
                    .padding(32.dp)
                    .size(140.dp),
                contentScale = ContentScale.FillBounds
            )
        }
    }
}
