package cz.valnovia.letosdeckem.features.onboarding

import android.content.Context
import android.os.Looper
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.navigation.findNavController
import androidx.test.core.app.ApplicationProvider
import cz.valnovia.decko.api.DpApi
import cz.valnovia.letosdeckem.MainActivity
import cz.valnovia.letosdeckem.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.lukhnos.nnio.file.Paths
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class OnboardingTest {

    @get:Rule
    val compose = createEmptyComposeRule()

    private val context = ApplicationProvider.getApplicationContext<Context>()

    private fun frame() {
        compose.mainClock.advanceTimeByFrame()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
        Thread.sleep(20)
    }

    @Test
    fun firstSyncCompletesAndOpensTheMap() {
        compose.mainClock.autoAdvance = false
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        repeat(10) { frame() }
        compose.onNodeWithText(context.getString(R.string.onboarding_to_application)).performClick()
        val navController = activity.findNavController(R.id.nav_host_fragment)
        val deadline = System.currentTimeMillis() + 60_000
        while (navController.currentDestination?.id != R.id.nav_map && System.currentTimeMillis() < deadline) frame()

        assertEquals(R.id.nav_map, navController.currentDestination?.id)
        assertTrue(context.getSharedPreferences("onboarding_prefs", Context.MODE_PRIVATE).getBoolean("first_sync_done", false))
    }

    @Test
    fun buttonAfterCompletedSyncAlsoSavesTheFlag() {
        compose.mainClock.autoAdvance = false
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val deadline = System.currentTimeMillis() + 60_000
        while (!synced() && System.currentTimeMillis() < deadline) frame()
        // The onboarding polls the store every second.
        repeat(60) { frame(); Thread.sleep(50) }
        compose.onNodeWithText(context.getString(R.string.onboarding_to_application)).performClick()
        repeat(10) { frame() }

        assertEquals(R.id.nav_map, activity.findNavController(R.id.nav_host_fragment).currentDestination?.id)
        assertTrue(context.getSharedPreferences("onboarding_prefs", Context.MODE_PRIVATE).getBoolean("first_sync_done", false))
    }

    private fun synced() = runCatching {
        DpApi.StaticFiles.getFile("model", Paths.get("dat/locations.xml")).exists() &&
            DpApi.StaticFiles.getFile("stickers", Paths.get("dat/stickers/2026")).listFiles()!!.size == 12
    }.getOrDefault(false)

    @Test
    fun nextMovesThroughThePagesAndPlanATripFinishesOnboarding() {
        compose.mainClock.autoAdvance = false
        Robolectric.buildActivity(MainActivity::class.java).setup()
        repeat(10) { frame() }
        compose.onNodeWithText(context.getString(R.string.onboarding_plan_trip)).assertDoesNotExist()
        repeat(2) {
            compose.onNodeWithText(context.getString(R.string.general_next)).performClick()
            repeat(30) { frame() }
        }
        compose.onNodeWithText(context.getString(R.string.onboarding_plan_trip)).performClick()
        repeat(5) { frame() }

        assertTrue(context.getSharedPreferences("onboarding_prefs", Context.MODE_PRIVATE).getBoolean("onboarding_done", false))
    }
}
