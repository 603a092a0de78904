/*
 * Tests the Help screen: the About tab's version line, switching to the FAQ and how-to tabs, the
 * top bar's login action, and the links in running text that start browser, email and dialer
 * intents. Links inside a text have no node of their own. tapInText therefore scrolls the holding
 * text near the top, reads its text layout, finds where the target starts and taps a character box
 * there. Every started intent is read from Robolectric's shadow of the activity.
 */
package cz.valnovia.letosdeckem.features.help

import android.content.Intent
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.test.click
import androidx.compose.ui.test.hasScrollAction
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.performTouchInput
import androidx.compose.ui.text.TextLayoutResult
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
import org.robolectric.annotation.GraphicsMode

@RunWith(RobolectricTestRunner::class)
class HelpTest {

    @get:Rule
    val compose = createEmptyComposeRule()

    @Test
    fun tabsShowAboutWithVersionAndFaq() {
        val app = AppScreens(compose).start(R.id.nav_help)
        // The version line is matched as a whole literal string.
        compose.onNodeWithText("Verze 2.1.3 (127)").assertExists()
        compose.onNodeWithText(app.text(R.string.help_tab_faq)).performClick()
        // Twenty frames let the tab switch settle before the tab's title is looked up.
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

    /** Taps the first character of [target] inside the text that holds it, scrolled into view first. */
    private fun AppScreens.tapInText(target: String) {
        val node = compose.onNodeWithText(target, substring = true)
        // Scrolls the scrollable container by the node's y in the root minus 150, so the node ends
        // about 150 px below the top; for example, a node at y 900 scrolls by 750.
        compose.onNode(hasScrollAction()).performSemanticsAction(SemanticsActions.ScrollBy) {
            it(0f, node.fetchSemanticsNode().positionInRoot.y - 150f)
        }
        // Sixty frames let the scroll finish before positions are read.
        frames(60)
        val layouts = mutableListOf<TextLayoutResult>()
        // GetTextLayoutResult adds the node's current layout to the list, and first() below reads
        // it.
        node.performSemanticsAction(SemanticsActions.GetTextLayoutResult) { it(layouts) }
        // Joins the node's text parts and finds where the target begins; if the target is absent,
        // indexOf gives -1.
        val offset = node.fetchSemanticsNode().config[SemanticsProperties.Text].joinToString().indexOf(target)
        // Taps the centre of the box of the character one past the target's start: offset 12 taps
        // character 13, and an offset of -1 taps character 0.
        node.performTouchInput { click(layouts.first().getBoundingBox(offset + 1).center) }
        frames(10)
    }

    // Text positions need the real text layout of native graphics.
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    fun linksOpenTheBrowserEmailAndDialer() {
        val app = AppScreens(compose).start(R.id.nav_help)
        // Intents queued during startup are dropped, so the next read is the link's own.
        shadowOf(app.activity).clearNextStartedActivities()
        // The about link is fired through its OnClick semantics action rather than a touch.
        compose.onNodeWithText(app.text(R.string.help_tab_about_application_link)).performSemanticsAction(SemanticsActions.OnClick)
        val web = shadowOf(app.activity).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, web.action)
        assertEquals("https", web.data!!.scheme)

        compose.onNodeWithText(app.text(R.string.help_tab_faq)).performClick()
        // A hundred frames let the FAQ tab lay out its text before character positions are used.
        app.frames(100)
        app.tapInText("info@app.example nebo")
        assertEquals("mailto:info@app.example", shadowOf(app.activity).nextStartedActivity.dataString)
        app.tapInText("000 000 000.")
        assertEquals("tel:420000000000", shadowOf(app.activity).nextStartedActivity.dataString)
    }
}
