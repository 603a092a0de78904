/*
 * Checks the onboarding flow from a fresh launch. The finish button waits for the first sync and
 * opens the map. A tap after the sync has already completed still saves first_sync_done. Next
 * walks the pages until Plan a trip sets onboarding_done. Flags are read straight from the
 * onboarding_prefs shared preferences, and a missing flag counts as false.
 */
package cz.valnovia.letosdeckem.features.onboarding

import android.content.Context
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import cz.valnovia.decko.api.DpApi
import cz.valnovia.letosdeckem.AppScreens
import cz.valnovia.letosdeckem.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.lukhnos.nnio.file.Paths
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class OnboardingTest {

    @get:Rule
    val compose = createEmptyComposeRule()

    private fun AppScreens.flag(name: String) =
        context.getSharedPreferences("onboarding_prefs", Context.MODE_PRIVATE).getBoolean(name, false)

    @Test
    fun firstSyncCompletesAndOpensTheMap() {
        val app = AppScreens(compose).launch()
        compose.onNodeWithText(app.text(R.string.onboarding_to_application)).performClick()
        // The first sync can take long, so until gets a limit of 60_000.
        app.until(60_000) { app.navController.currentDestination?.id == R.id.nav_map }

        assertEquals(R.id.nav_map, app.navController.currentDestination?.id)
        assertTrue(app.flag("first_sync_done"))
    }

    @Test
    fun buttonAfterCompletedSyncAlsoSavesTheFlag() {
        val app = AppScreens(compose).launch()
        // Waits until the synced files are present, before the button is touched.
        app.until(60_000) { synced() }
        // The onboarding polls the store every second.
        repeat(60) { app.frames(1); Thread.sleep(70) }
        compose.onNodeWithText(app.text(R.string.onboarding_to_application)).performClick()
        app.frames(10)

        assertEquals(R.id.nav_map, app.navController.currentDestination?.id)
        assertTrue(app.flag("first_sync_done"))
    }

    /**
     * Synced means the locations file exists and the stickers folder holds 12 files; a missing
     * folder makes listFiles null, and runCatching turns that into false.
     */
    private fun synced() = runCatching {
        DpApi.StaticFiles.getFile("model", Paths.get("dat/locations.xml")).exists() &&
            DpApi.StaticFiles.getFile("stickers", Paths.get("dat/stickers/2026")).listFiles()!!.size == 12
    }.getOrDefault(false)

    @Test
    fun nextMovesThroughThePagesAndPlanATripFinishesOnboarding() {
        val app = AppScreens(compose).launch()
        // Plan a trip appears only on the last page, which two Next taps reach.
        compose.onNodeWithText(app.text(R.string.onboarding_plan_trip)).assertDoesNotExist()
        repeat(2) {
            compose.onNodeWithText(app.text(R.string.general_next)).performClick()
            app.frames(30)
        }
        compose.onNodeWithText(app.text(R.string.onboarding_plan_trip)).performClick()
        app.frames(5)

        assertTrue(app.flag("onboarding_done"))
    }
}
