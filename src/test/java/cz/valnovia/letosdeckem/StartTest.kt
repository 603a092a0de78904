/*
 * Checks where the app starts under Robolectric. It covers the preboarding gate's answer to the
 * remote config's minimal version and season flag, and MainActivity's first destination depending
 * on the onboarding flags kept in shared preferences. Automatic clock advance is switched off
 * before each test, so every wait goes through idle, which steps one Compose frame and 20 ms of
 * main-looper time per try. startGate sets the config defaults, waits for that task, builds the
 * gate and lets 20 more steps pass before a test looks at started intents or Compose nodes.
 */
package cz.valnovia.letosdeckem

import android.content.Context
import android.content.Intent
import android.os.Looper
import android.view.View
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.navigation.findNavController
import androidx.test.core.app.ApplicationProvider
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import cz.valnovia.letosdeckem.features.preboarding.presentation.PreboardingActivity
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class StartTest {

    @get:Rule
    val compose = createEmptyComposeRule()

    private val context = ApplicationProvider.getApplicationContext<Context>()

    @Before
    fun stopClock() {
        // The gate's spinner never ends: frames come only when the test advances the clock.
        compose.mainClock.autoAdvance = false
    }

    /**
     * Checks the condition up to 200 times, and each failed check advances one frame and idles the
     * main looper for 20 ms. After the last try it returns silently, about 4 s of looper time
     * later, so callers assert what they need afterwards.
     */
    private fun idle(condition: () -> Boolean) {
        repeat(200) {
            if (condition()) return
            compose.mainClock.advanceTimeByFrame()
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20))
        }
    }

    /** The gate with the remote config's values given as the app's defaults (nothing is fetched here). */
    private fun startGate(minimalVersion: Long, seasonRunning: Boolean): PreboardingActivity {
        // The defaults are all the gate reads here, so the set task must be complete before the
        // activity is built.
        val defaults = FirebaseRemoteConfig.getInstance()
            .setDefaultsAsync(mapOf("MinimalVersion" to minimalVersion, "IsSeasonRunning" to seasonRunning))
        idle { defaults.isComplete }
        val gate = Robolectric.buildActivity(PreboardingActivity::class.java).setup().get()
        var frames = 0
        // ++frames counts the checks, so the block returns on the 21st check, after 20
        // frame-and-looper steps.
        idle { ++frames > 20 }
        return gate
    }

    @Test
    fun gateOpensMainActivityForThisVersionInSeason() {
        val gate = startGate(100, true)
        var started: Intent? = null
        // The intent is kept inside the condition because nextStartedActivity takes it off the
        // shadow's queue, and a second read would not return it again.
        idle { shadowOf(gate).nextStartedActivity?.also { started = it } != null }
        assertEquals(MainActivity::class.java.name, started?.component?.className)
    }

    @Test
    fun gateAsksForUpdateOfOldVersion() {
        // With 200 instead of 100 as the minimal version, the gate shows the unsupported-version
        // screen and the download action rather than opening MainActivity.
        startGate(200, true)
        compose.onNodeWithText(context.getString(R.string.preboarding_unsupported_version)).assertExists()
        compose.onNodeWithText(context.getString(R.string.preboarding_download_latest)).assertExists()
    }

    @Test
    fun gateSaysComingSoonOutOfSeason() {
        startGate(100, false)
        compose.onNodeWithText(context.getString(R.string.preboarding_coming_soon)).assertExists()
    }

    @Test
    fun firstStartShowsOnboardingWithoutBottomNavigation() {
        // Nothing is written to onboarding_prefs here, so the nav host starts on onboarding with
        // the bottom navigation wrapper gone.
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        assertEquals(R.id.nav_onboarding, activity.findNavController(R.id.nav_host_fragment).currentDestination?.id)
        assertEquals(View.GONE, activity.findViewById<View>(R.id.bottom_nav_wrapper).visibility)
    }

    @Test
    fun laterStartLandsOnMapWithBottomNavigation() {
        // commit writes synchronously, so the activity built on the next line already reads both
        // flags as true.
        context.getSharedPreferences("onboarding_prefs", Context.MODE_PRIVATE).edit()
            .putBoolean("onboarding_done", true).putBoolean("first_sync_done", true).commit()
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        assertEquals(R.id.nav_map, activity.findNavController(R.id.nav_host_fragment).currentDestination?.id)
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.bottom_nav_wrapper).visibility)
    }
}
