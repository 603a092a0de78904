package cz.valnovia.letosdeckem.features.help

import android.content.Intent
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.performSemanticsAction
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.navigation.findNavController
import org.junit.Assert.assertEquals
import cz.valnovia.letosdeckem.AppScreens
import cz.valnovia.letosdeckem.R
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class HelpTest {

    @get:Rule
    val compose = createEmptyComposeRule()

    @Test
    fun tabsShowAboutWithVersionAndFaq() {
        val app = AppScreens(compose).start(R.id.nav_help)
        compose.onNodeWithText("Verze 2.1.3 (127)").assertExists()
        compose.onNodeWithText(app.text(R.string.help_tab_faq)).performClick()
        app.frames(20)
        compose.onNodeWithText(app.text(R.string.help_tab_faq_what_can_you_win_title)).assertExists()
        compose.onNodeWithText(app.text(R.string.help_tab_how_to_contest)).performClick()
        app.frames(20)
        compose.onNodeWithText(app.text(R.string.help_tab_how_to_contest_winners_title)).assertExists()
    }

    @Test
    fun logInInTheTopBarOpensLogin() {
        val app = AppScreens(compose).start(R.id.nav_help)
        compose.onNodeWithText(app.text(R.string.login_login_action)).performClick()
        app.frames(10)
        assertEquals(R.id.nav_login, app.activity.findNavController(R.id.nav_host_fragment).currentDestination?.id)
    }

    @Test
    fun theAppsLinkOpensTheBrowser() {
        val app = AppScreens(compose).start(R.id.nav_help)
        compose.onNodeWithText(app.text(R.string.help_tab_about_application_link)).performSemanticsAction(SemanticsActions.OnClick)
        val web = shadowOf(app.activity).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, web.action)
        assertEquals("https", web.data!!.scheme)
    }
}
