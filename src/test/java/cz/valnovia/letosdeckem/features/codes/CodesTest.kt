/*
 * Covers the Codes tab's outcomes. An accepted code opens Code success, and a rejected one shows
 * the inline error. A failed send shows a dialog that OK closes, codes already submitted appear in
 * the locks and the acquired list, and an ended round replaces the code form with the
 * contest-ended view. Most tests log in and start on the Codes tab through loggedIn. The lock test
 * registers its own user and submits codes through the use case from Koin before the screen
 * exists. The ended-round test shifts the backend's round dates inside a use block, which closes
 * the change when the test ends.
 */
package cz.valnovia.letosdeckem.features.codes

import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.navigation.findNavController
import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.compose.ui.test.onNodeWithContentDescription
import cz.valnovia.decko.Backend
import cz.valnovia.decko.api.DpApi
import cz.valnovia.letosdeckem.AppScreens
import cz.valnovia.letosdeckem.features.codes.domain.usecase.SubmitContestCodeUseCase
import cz.valnovia.letosdeckem.R
import cz.valnovia.letosdeckem.logInAsPepa
import cz.valnovia.letosdeckem.registerNewUser
import cz.valnovia.letosdeckem.storedUser
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.java.KoinJavaComponent.get
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class CodesTest {

    @get:Rule
    val compose = createEmptyComposeRule()

    private fun loggedIn(): AppScreens {
        logInAsPepa()
        return AppScreens(compose).start(R.id.nav_code)
    }

    @Test
    fun acceptedCodeOpensCodeSuccess() {
        val app = loggedIn()
        // The same code reaches Code success in CodeSuccessTest, so this one only checks the
        // destination.
        app.sendCode("MUZ-4444")
        val navController = app.activity.findNavController(R.id.nav_host_fragment)
        app.until { navController.currentDestination?.id == R.id.nav_code_success }
        assertEquals(R.id.nav_code_success, navController.currentDestination?.id)
    }

    @Test
    fun rejectedCodeShowsTheInlineError() {
        val app = loggedIn()
        app.sendCode("SPATNY-KOD")
        // A rejected code keeps the user on the tab; only the inline text is awaited.
        app.until { app.shows(app.text(R.string.codes_code_rejected)) }
        compose.onNodeWithText(app.text(R.string.codes_code_rejected)).assertExists()
    }

    @Test
    fun aFailedSendShowsTheErrorDialogUntilOk() {
        val app = loggedIn()
        // Waiting for the field first puts the profile removal after the screen has loaded.
        app.awaitCodeField()
        // The core's session loses its user while the screen still offers the code, so sending fails.
        DpApi.Users.removeUserProfile(storedUser().id)
        app.sendCode("MUZ-4444")
        // "OK" is matched as a literal, the dialog's button label.
        app.until { app.shows("OK") }

        compose.onNodeWithText("OK").performClick()
        app.frames(5)
        // Once OK is tapped, no node shows "OK", and the destination is still the Codes tab.
        assertEquals(false, app.shows("OK"))
        assertEquals(R.id.nav_code, app.navController.currentDestination?.id)
    }

    @Test
    fun locksAndAcquiredCodesCountBothColours() {
        registerNewUser("karel")
        runBlocking {
            // Each submission must return true, and both happen before the screen starts, so the
            // tab opens with the two codes already acquired.
            assertTrue(get<SubmitContestCodeUseCase>(SubmitContestCodeUseCase::class.java)("KOK-2222"))
            assertTrue(get<SubmitContestCodeUseCase>(SubmitContestCodeUseCase::class.java)("ZELENE-MUZEUM"))
        }
        val app = AppScreens(compose).start(R.id.nav_code)
        val oneMore = app.text(R.string.locks_you_need_one_more_code)
        app.until { app.shows(oneMore) }

        compose.onNodeWithText(oneMore).assertExists()
        // Two submitted codes give exactly two nodes with the open colourless lock description.
        assertEquals(2, compose.onAllNodesWithContentDescription(app.text(R.string.lock_colorless_open)).fetchSemanticsNodes().size)
        // Each code only has to appear inside some longer text, hence substring matching.
        compose.onNodeWithText("KOK-2222", substring = true).assertExists()
        compose.onNodeWithText("ZELENE-MUZEUM", substring = true).assertExists()
    }

    @Test
    fun anEndedRoundShowsTheContestEndedView() {
        // toDays is moved to -1, so the round counts as ended for every call inside the block.
        Backend.roundDays("toDays", -1).use {
            logInAsPepa()
            val app = AppScreens(compose).start(R.id.nav_help)
            // The app knows that the round has ended once a sync has brought its dates.
            app.awaitRoundPassed { it.dateTo }
            app.select(R.id.nav_code)
            val ended = app.text(R.string.codes_contest_ended_title)
            app.until { app.shows(ended) }

            compose.onNodeWithText(ended).assertExists()
            compose.onNodeWithContentDescription(app.text(R.string.accessibility_stickers)).assertExists()
            // No node with a set-text action means the code field is gone.
            compose.onNode(hasSetTextAction()).assertDoesNotExist()
        }
    }
}
