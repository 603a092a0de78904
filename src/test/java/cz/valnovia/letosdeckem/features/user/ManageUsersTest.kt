/*
 * Tests for the user management screen, reached from the help destination by tapping the current
 * user's name. Users are created with logInAsPepa and registerNewUser; the nick that
 * registerNewUser returns is the name the screens show. currentLogin reads the stored user's login
 * to tell which user is current. The tests cover switching users and logging out, switching while
 * offline to a user registered in the app, and the edit and add-user actions.
 */
package cz.valnovia.letosdeckem.features.user

import android.content.Intent
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import cz.valnovia.decko.api.DpApi
import cz.valnovia.letosdeckem.AppScreens
import cz.valnovia.letosdeckem.R
import cz.valnovia.letosdeckem.logInAsPepa
import cz.valnovia.letosdeckem.registerNewUser
import cz.valnovia.letosdeckem.storedUser
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.java.KoinJavaComponent.get
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class ManageUsersTest {

    @get:Rule
    val compose = createEmptyComposeRule()

    private fun currentLogin() = storedUser().login

    @Test
    fun switchingToAnotherUserAndLoggingOutLeavesTheRemainingUser() {
        val app = AppScreens(compose).start(R.id.nav_help)
        logInAsPepa()
        // The test looks for the returned nick rather than the literal "jana", since the returned
        // value is what is displayed.
        val nick = registerNewUser("jana")
        app.until { app.shows(nick) }
        // Tapping the current user's name opens nav_manage_users, which the next assertion checks.
        compose.onNodeWithText(nick).performClick()
        app.frames(10)
        assertEquals(R.id.nav_manage_users, app.navController.currentDestination?.id)

        app.until { app.shows("pepa") }
        compose.onNodeWithText("pepa").performClick()
        app.until { currentLogin() == "pepa" }
        assertEquals("pepa", currentLogin())

        app.until { app.shows(nick) }
        // Logging out the current user (pepa) is expected to leave the registered user as current,
        // with a logout toast.
        compose.onNodeWithText(app.text(R.string.manage_users_logout)).performClick()
        // Waits for both the new login and a toast, because each is asserted below.
        app.until { currentLogin() == nick && ShadowToast.getTextOfLatestToast() != null }
        assertEquals(nick, currentLogin())
        assertEquals(app.text(R.string.manage_users_logout_success), ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun offlineSwitchingReachesAUserRegisteredInTheApp() {
        logInAsPepa()
        val nick = registerNewUser("eva")
        val app = AppScreens(compose).start(R.id.nav_help)
        app.loseNetwork()
        // Waits until the API reports offline and the user's name is displayed, so the switch
        // below runs without a network.
        app.until { DpApi.isOffline() && app.shows(nick) }
        compose.onNodeWithText(nick).performClick()
        app.frames(10)

        app.until { app.shows("pepa") }
        compose.onNodeWithText("pepa").performClick()
        // Once the switch is done, the registered user moves from the top to the list of the others.
        val other = hasText(nick) and hasClickAction()
        // fetchSemanticsNodes returns an empty list when no node matches instead of failing, so it
        // can serve as a condition that is checked again and again.
        app.until { currentLogin() == "pepa" && compose.onAllNodes(other).fetchSemanticsNodes().isNotEmpty() }
        compose.onNode(other).performClick()
        app.until { currentLogin() == nick }
        assertEquals(nick, currentLogin())
        // The API is still offline after both switches, so switching back did not depend on the
        // network coming back.
        assertEquals(true, DpApi.isOffline())
    }

    @Test
    fun editOpensTheProfilePageAndAddUserOpensLogin() {
        logInAsPepa()
        val app = AppScreens(compose).start(R.id.nav_help)
        app.until { app.shows("pepa") }
        compose.onNodeWithText("pepa").performClick()
        app.frames(10)

        compose.onNodeWithText(app.text(R.string.manage_users_edit)).performClick()
        // Robolectric's shadow returns the intent of the next activity start the app requested;
        // the edit action is expected to ask for a view of the profile settings page.
        val profile = shadowOf(app.activity).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, profile.action)
        assertEquals("https://portal.example/nastaveni", profile.dataString)

        app.until { app.shows(app.text(R.string.manage_users_add_user)) }
        compose.onNodeWithText(app.text(R.string.manage_users_add_user)).performClick()
        app.frames(10)
        // Adding a user leads to the same nav_login destination that LoginTest uses.
        assertEquals(R.id.nav_login, app.navController.currentDestination?.id)
    }
}
