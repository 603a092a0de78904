/*
 * Covers the map tab: reading the synced locations file, the disclaimer after location permission
 * is refused, the story-ended banner with a load error and its try-again, and the top bar's login
 * and profile entries. Tests start AppScreens on the map or the help destination. They read data
 * through the use case from Koin or through DpApi's static files. The error test hides the
 * locations file by renaming it and puts it back before retrying.
 */
package cz.valnovia.letosdeckem.features.map

import android.Manifest
import android.provider.Settings
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.performSemanticsAction
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import cz.valnovia.decko.Backend
import cz.valnovia.decko.api.DpApi
import cz.valnovia.letosdeckem.AppScreens
import cz.valnovia.letosdeckem.R
import cz.valnovia.letosdeckem.features.map.domain.model.Type
import cz.valnovia.letosdeckem.features.map.domain.usecase.GetAllLocationsUseCase
import cz.valnovia.letosdeckem.logInAsPepa
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.java.KoinJavaComponent.get
import org.lukhnos.nnio.file.Paths
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.io.File

@RunWith(RobolectricTestRunner::class)
class MapTest {

    @get:Rule
    val compose = createEmptyComposeRule()

    @Test
    fun mapReadsEveryLocationOfTheSyncedFile() {
        val app = AppScreens(compose).start(R.id.nav_map)
        // The file must exist before the use case reads it.
        app.awaitLocationsFile()

        val locations = runBlocking { get<GetAllLocationsUseCase>(GetAllLocationsUseCase::class.java).invoke() }

        // A location without coordinates or with an address part the app does not read is kept, and so is every
        // location after it.
        assertEquals(listOf("1", "2", "3", "4", "5", "6"), locations.map { it.id })
        // Index 3 is the fourth location, id "4".
        assertEquals("Dvorec", locations[3].address?.town)
        // The first two locations are green and red, in file order.
        assertEquals(listOf(Type.GREEN, Type.RED), locations.take(2).map { it.type })
        // The fifth location has no coordinates, so gps stays null, yet it and the sixth are still
        // in the list.
        assertNull(locations[4].gps)
        assertEquals(50.59f, locations[5].gps!!.latitude)
    }

    @Test
    fun aRefusedLocationShowsTheDisclaimerWhoseButtonsOpenSettingsAndClose() {
        val app = AppScreens(compose).start(R.id.nav_map)
        // Starting the map requests exactly one permission, fine location; the Robolectric host
        // does not grant it, so the disclaimer follows.
        assertEquals(Manifest.permission.ACCESS_FINE_LOCATION, shadowOf(app.activity).lastRequestedPermission?.requestedPermissions?.single())
        val disclaimer = app.text(R.string.map_permission_disclaimer)
        app.until { app.shows(disclaimer) }

        compose.onNodeWithText(app.text(R.string.map_to_settings)).performClick()
        val settings = shadowOf(app.activity).nextStartedActivity
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.action)
        // The settings intent points at the app's own package.
        assertEquals("package:cz.valnovia.letosdeckem", settings.dataString)

        compose.onNodeWithText(app.text(R.string.general_close)).performClick()
        app.frames(30)
        // After close and 30 frames, the disclaimer text is gone.
        assertEquals(false, app.shows(disclaimer))
    }

    @Test
    fun theStoryEndedBannerAndTryAgainAfterALoadError() {
        Backend.roundDays("storyToDays", -1).use {
            // A login fetches the config after the dates moved; a session that a call of the test before began may hold older ones.
            logInAsPepa()
            // The test starts on help, so the map is not opened before the file is hidden.
            val app = AppScreens(compose).start(R.id.nav_help)
            app.awaitLocationsFile()
            // storyDateTo is the date whose passing brings the story-ended banner.
            app.awaitRoundPassed { it.storyDateTo }
            // getFile gives the locations file's path in the "model" store, and the renamed copy
            // sits beside it with ".aside" appended.
            val locations = DpApi.StaticFiles.getFile("model", Paths.get("dat/locations.xml"))
            val aside = File(locations.path + ".aside")
            // Without its file the map cannot load the locations.
            locations.renameTo(aside)
            app.select(R.id.nav_map)
            // The error text is a literal, not a resource.
            val error = "Při načítání lokací došlo k chybě"
            // The error and the banner are expected together once the map has tried to load.
            app.until { app.shows(error) && app.shows(app.text(R.string.map_story_ended)) }
            assertEquals(true, app.shows(app.text(R.string.map_story_ended)))
            // The file is put back before Try again, so the retry can load it and the error
            // clears.
            aside.renameTo(locations)

            compose.onNodeWithText(app.text(R.string.general_try_again)).performSemanticsAction(SemanticsActions.OnClick)
            app.until { !app.shows(error) }
            assertEquals(false, app.shows(error))
        }
    }

    @Test
    fun theTopBarOpensLoginAndTheUsersProfileOpensManageUsers() {
        val app = AppScreens(compose).start(R.id.nav_map)
        compose.onNodeWithText(app.text(R.string.general_login)).performClick()
        app.frames(10)
        assertEquals(R.id.nav_login, app.navController.currentDestination?.id)

        logInAsPepa()
        // Going back from login after logInAsPepa returns to the map, whose top bar then shows the
        // login name.
        app.activity.onBackPressedDispatcher.onBackPressed()
        app.until { app.shows("pepa") }
        compose.onNodeWithText("pepa").performClick()
        app.frames(10)
        assertEquals(R.id.nav_manage_users, app.navController.currentDestination?.id)
    }
}
