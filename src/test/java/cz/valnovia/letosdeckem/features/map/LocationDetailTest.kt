/*
 * Opens a location's detail the way a map marker does, by navigating with the generated direction
 * that carries a synced Location. It then checks the detail's facts, its outgoing intents and
 * whether Insert code is offered. detail starts on the map and runs an optional setup on the
 * AppScreens. It then reads all locations through the use case from Koin until a read succeeds,
 * and navigates to the one at index. The second test moves the round's end into the past inside a
 * use block, so the detail must drop Insert code once its contest check has answered.
 */
package cz.valnovia.letosdeckem.features.map

import android.content.Intent
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performSemanticsAction
import cz.valnovia.decko.Backend
import cz.valnovia.letosdeckem.AppScreens
import cz.valnovia.letosdeckem.R
import cz.valnovia.letosdeckem.features.map.domain.model.Location
import cz.valnovia.letosdeckem.features.map.domain.usecase.GetAllLocationsUseCase
import cz.valnovia.letosdeckem.features.map.presentation.MapFragmentDirections
import cz.valnovia.letosdeckem.logInAsPepa
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.java.KoinJavaComponent.get
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class LocationDetailTest {

    @get:Rule
    val compose = createEmptyComposeRule()

    /** The map with synced locations, and the detail of one opened as its marker opens it. */
    private fun detail(index: Int, beforeOpening: AppScreens.() -> Unit = {}): AppScreens {
        val app = AppScreens(compose).start(R.id.nav_map)
        // Runs before the locations are read, so a caller can first wait there for data the detail
        // depends on.
        app.beforeOpening()
        var locations = emptyList<Location>()
        // The app's syncs may be replacing the file while it is read.
        app.until { runCatching { locations = runBlocking { get<GetAllLocationsUseCase>(GetAllLocationsUseCase::class.java).invoke() } }.isSuccess }
        // index is a list position: 1 is the second location and 0 the first, and an index past
        // the end throws.
        val location = locations[index]
        app.navController.navigate(MapFragmentDirections.toLocationDetail(location))
        // Ten frames let the detail compose before the caller checks it.
        app.frames(10)
        return app
    }

    /**
     * Fires the node's OnClick action directly, not a touch at its position.
     */
    private fun click(text: String) = compose.onNodeWithText(text).performSemanticsAction(SemanticsActions.OnClick)

    @Test
    fun aRedDetailShowsItsFactsAndOpensMapsWebsiteAndEmailThenInsertCode() {
        val app = detail(1)
        app.until { app.shows(app.text(R.string.location_detail_insert_code)) }
        // The red-location heading is formatted with "2" and compared in upper case.
        assertTrue(app.shows(app.context.getString(R.string.location_detail_red_location, "2").uppercase()))
        // Either the full address with the town or the street alone is accepted.
        assertTrue(app.shows("Jiřská 6, Praha") || app.shows("Jiřská 6"))
        assertTrue(app.shows("+420 224 000 000"))

        click(app.text(R.string.location_detail_navigate_action))
        // Navigation starts an intent aimed at the maps package with a directions URL built from
        // the location's coordinates.
        val maps = shadowOf(app.activity).nextStartedActivity
        assertEquals("com.google.android.apps.maps", maps.`package`)
        assertEquals("https://www.google.com/maps/dir/?api=1&destination=50.0917,14.404", maps.dataString)

        click(app.text(R.string.location_detail_red_link))
        assertEquals("https://muzeum.example/", shadowOf(app.activity).nextStartedActivity.dataString)

        click(app.text(R.string.location_detail_report_issue_action))
        val email = shadowOf(app.activity).nextStartedActivity
        assertEquals(Intent.ACTION_SENDTO, email.action)
        // The report email's body must begin with the location number line, number 2 here.
        assertTrue(email.getStringExtra(Intent.EXTRA_TEXT)!!.startsWith("Stanoviště číslo: 2\n"))

        click(app.text(R.string.location_detail_insert_code))
        app.frames(10)
        // Insert code leads to the Codes tab.
        assertEquals(R.id.nav_code, app.navController.currentDestination?.id)
    }

    @Test
    fun whenTheContestDoesNotRunInsertCodeIsNotOfferedAndBackReturns() {
        Backend.roundDays("toDays", -1).use {
            // A login fetches the config after the dates moved; a session that a call of the test before began may hold older ones.
            logInAsPepa()
            // awaitRoundPassed runs inside detail before the locations are read, so the detail
            // opens only after the ended dates have arrived.
            val app = detail(0) { awaitRoundPassed { it.dateTo } }
            // The detail offers the code until its contest check, which waits for DpApi's running syncs, has answered.
            app.until { app.shows(app.text(R.string.location_detail_navigate_action)) && !app.shows(app.text(R.string.location_detail_insert_code)) }
            assertTrue(app.shows("Hrad Kokořín"))
            assertEquals(false, app.shows(app.text(R.string.location_detail_insert_code)))

            compose.onNodeWithContentDescription(app.text(R.string.general_back)).performClick()
            app.frames(10)
            // Back on the detail returns to the map.
            assertEquals(R.id.nav_map, app.navController.currentDestination?.id)
        }
    }
}
