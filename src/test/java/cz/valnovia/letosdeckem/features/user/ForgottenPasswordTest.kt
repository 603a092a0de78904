/*
 * Tests for the forgotten-password flow reached from the login link on the Codes wall. request
 * opens that screen, types an email into its only text field and sends it. The shows extension
 * waits for a string resource's text and then asserts that it exists. A known email leads to the
 * success text, an unknown one to the send error, and a lost network to the no-internet
 * disclaimer.
 */
package cz.valnovia.letosdeckem.features.user

import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import cz.valnovia.letosdeckem.AppScreens
import cz.valnovia.letosdeckem.R
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ForgottenPasswordTest {

    @get:Rule
    val compose = createEmptyComposeRule()

    private fun request(email: String): AppScreens {
        val app = AppScreens(compose).start(R.id.nav_code)
        compose.onNodeWithText(app.text(R.string.login_forgotten_password)).performClick()
        app.frames(10)
        // onNode expects exactly one node with a set-text action, so this relies on the screen
        // having a single editable field.
        compose.onNode(hasSetTextAction()).performTextInput(email)
        app.frames(5)
        compose.onNodeWithText(app.text(R.string.forgotten_password_send)).performClick()
        return app
    }

    /**
     * The Int parameter is a resource id resolved by text(); the inner shows(String) call resolves
     * to AppScreens' own member, not back to this extension.
     */
    private fun AppScreens.shows(text: Int) {
        until { shows(text(text)) }
        compose.onNodeWithText(text(text)).assertExists()
    }

    @Test
    fun registeredEmailGetsTheInstructions() {
        request("pepa@example.com").shows(R.string.forgotten_password_success_check_your_email)
    }

    @Test
    fun unknownEmailShowsTheSendError() {
        request("nikdo@example.com").shows(R.string.forgotten_password_send_error)
    }

    @Test
    fun losingTheNetworkShowsTheNoInternetDisclaimer() {
        val app = AppScreens(compose).start(R.id.nav_code)
        compose.onNodeWithText(app.text(R.string.login_forgotten_password)).performClick()
        app.frames(10)
        // The network is lost after the screen opens and before anything is sent, so no email is
        // typed in this case.
        app.loseNetwork()
        app.shows(R.string.forgotten_password_no_internet)
    }
}
