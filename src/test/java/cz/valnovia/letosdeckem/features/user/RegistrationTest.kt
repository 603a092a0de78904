/*
 * Tests for the registration screen opened from the Codes wall. registration() taps the wall's
 * action and checks that nav_registration was reached. The first test fills the nickname, password
 * and email fields, found by their hints, ticks the last toggleable control, and taps the last
 * node with the action text. It then waits for the success message and checks the stored login.
 * The second test checks that a taken nick's error appears only once the focus leaves the nickname
 * field.
 */
package cz.valnovia.letosdeckem.features.user

import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isToggleable
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onLast
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performSemanticsAction
import androidx.compose.ui.test.performTextInput
import cz.valnovia.letosdeckem.AppScreens
import cz.valnovia.letosdeckem.R
import cz.valnovia.letosdeckem.storedUser
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.java.KoinJavaComponent.get
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class RegistrationTest {

    @get:Rule
    val compose = createEmptyComposeRule()

    /** The Registration screen, opened from the Codes wall. */
    private fun registration(): AppScreens {
        val app = AppScreens(compose).start(R.id.nav_code)
        compose.onNodeWithText(app.text(R.string.registration_action)).performClick()
        app.frames(10)
        assertEquals(R.id.nav_registration, app.navController.currentDestination?.id)
        return app
    }

    @Test
    fun registrationFromTheCodesWallStoresTheNewUser() {
        val app = registration()

        // nanoTime % 100000 gives a suffix from 0 to 99999. For example, 123456789 gives 56789, so
        // the nick is "novak56789", which lowers the chance of reusing a nick between runs.
        val nick = "novak" + System.nanoTime() % 100000
        compose.onNode(hasSetTextAction() and hasText(app.text(R.string.registration_nickname_hint))).performTextInput(nick)
        compose.onNode(hasSetTextAction() and hasText(app.text(R.string.registration_password_hint))).performTextInput("tajneheslo")
        compose.onNode(hasSetTextAction() and hasText(app.text(R.string.registration_email_hint))).performTextInput("$nick@example.com")
        // The last toggleable node gets its OnClick action called directly, which needs no touch
        // gesture on the node.
        compose.onAllNodes(isToggleable()).onLast().performSemanticsAction(SemanticsActions.OnClick)
        app.frames(5)
        // The action text can match more than one node, such as a title and the button, so the
        // last match is clicked; onLast fails if nothing matches.
        compose.onAllNodesWithText(app.text(R.string.registration_action)).onLast().performSemanticsAction(SemanticsActions.OnClick)
        app.until { app.shows(app.text(R.string.registration_success_success)) }

        compose.onNodeWithText(app.text(R.string.registration_success_success)).assertExists()
        assertEquals(nick, storedUser().login)
    }

    @Test
    fun aTakenNickShowsItsErrorWhenTheFieldLosesFocus() {
        val app = registration()
        compose.onNode(hasSetTextAction() and hasText(app.text(R.string.registration_nickname_hint))).performTextInput("pepa")
        app.frames(5)
        val taken = app.text(R.string.registration_nickname_error_already_used)
        // Right after typing, while the field still has focus, the taken-nick error must not be
        // shown yet.
        assertEquals(false, app.shows(taken))

        // Typing the password moves the focus away from the nick.
        compose.onNode(hasSetTextAction() and hasText(app.text(R.string.registration_password_hint))).performTextInput("tajneheslo")
        app.until { app.shows(taken) }
        compose.onNodeWithText(taken).assertExists()
    }
}
