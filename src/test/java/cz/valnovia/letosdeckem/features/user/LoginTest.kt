/*
 * Tests for the login screen reached from the Codes wall. login() starts the app, taps the login
 * action and stores the AppScreens in app. field and logIn read that app, so each test must call
 * login() first. Fields are found by their hint text, and logIn types both values and taps the
 * login action. The tests cover a successful login (toast, then back to the Codes destination),
 * validation errors with the button disabled, and a wrong password that shows a dialog and stores
 * no user.
 */
package cz.valnovia.letosdeckem.features.user

import androidx.compose.ui.test.assertIsNotEnabled
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextClearance
import androidx.compose.ui.test.performTextInput
import androidx.navigation.findNavController
import cz.valnovia.letosdeckem.AppScreens
import cz.valnovia.letosdeckem.R
import cz.valnovia.letosdeckem.storedUser
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.java.KoinJavaComponent.get
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class LoginTest {

    @get:Rule
    val compose = createEmptyComposeRule()

    /**
     * Read before login() runs, this lateinit property throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var app: AppScreens

    /**
     * The set-text condition restricts the hint match to an editable field, so a plain text node
     * showing the same words does not match.
     */
    private fun field(hint: Int) = compose.onNode(hasSetTextAction() and hasText(app.text(hint)))

    /** The Login screen, opened from the Codes wall. */
    private fun login() {
        app = AppScreens(compose).start(R.id.nav_code)
        compose.onNodeWithText(app.text(R.string.login_login_action)).performClick()
        app.frames(10)
        // Checks the navigation result before any field is looked up, so a failure here points at
        // the wall's button rather than at the form.
        assertEquals(R.id.nav_login, app.activity.findNavController(R.id.nav_host_fragment).currentDestination?.id)
    }

    private fun logIn(nickname: String, password: String) {
        field(R.string.login_nickname_hint).performTextInput(nickname)
        field(R.string.login_password_hint).performTextInput(password)
        app.frames(5)
        // Tapped a few frames after typing, so the button sees both filled values.
        compose.onNodeWithText(app.text(R.string.login_login_action)).performClick()
    }

    @Test
    fun loginFromTheCodesWallStoresTheUserAndReturns() {
        login()
        logIn("pepa", "heslo123")
        // The toast can come some time after the tap, so the test waits for it before asserting
        // its text.
        app.until { ShadowToast.getTextOfLatestToast() == app.text(R.string.login_login_successful) }

        assertEquals(app.text(R.string.login_login_successful), ShadowToast.getTextOfLatestToast())
        // The return to nav_code is waited for separately from the toast, because the two can
        // happen at different times.
        app.until { app.activity.findNavController(R.id.nav_host_fragment).currentDestination?.id == R.id.nav_code }
        assertEquals(R.id.nav_code, app.activity.findNavController(R.id.nav_host_fragment).currentDestination?.id)
    }

    @Test
    fun clearedFieldsShowTheirErrorsAndLoginIsNotOffered() {
        login()
        // A single character, "p", is enough to bring up the too-short nickname error.
        field(R.string.login_nickname_hint).performTextInput("p")
        app.frames(5)
        compose.onNodeWithText(app.text(R.string.registration_nickname_error_short)).assertExists()

        // The nickname is emptied, and the password gets one character and loses it, so both
        // fields end up edited and empty and both empty-field errors are expected.
        field(R.string.login_nickname_hint).performTextClearance()
        field(R.string.login_password_hint).performTextInput("x")
        field(R.string.login_password_hint).performTextClearance()
        app.frames(5)

        compose.onNodeWithText(app.text(R.string.registration_nickname_error_empty)).assertExists()
        compose.onNodeWithText(app.text(R.string.registration_password_error_empty)).assertExists()
        // With both fields invalid, the login action is present but disabled.
        compose.onNodeWithText(app.text(R.string.login_login_action)).assertIsNotEnabled()
    }

    @Test
    fun aWrongPasswordShowsTheErrorDialogAndStoresNoUser() {
        login()
        logIn("pepa", "spatneheslo")
        // This message is matched as a literal string, not through app.text, so it must match the
        // app's text exactly.
        val wrong = "Nesprávné heslo nebo přezdívka"
        app.until { app.shows(wrong) }
        compose.onNodeWithText(wrong).assertExists()

        // Dismissing the dialog must leave the app on nav_login.
        compose.onNodeWithText("OK").performClick()
        app.frames(5)
        assertEquals(false, app.shows(wrong))
        assertEquals(R.id.nav_login, app.navController.currentDestination?.id)
        // An empty login in the stored user means no user was saved by the failed attempt.
        assertEquals("", storedUser().login)
    }
}
