package cz.valnovia.letosdeckem.features.user

import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.navigation.findNavController
import cz.valnovia.letosdeckem.AppScreens
import cz.valnovia.letosdeckem.R
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class LoginTest {

    @get:Rule
    val compose = createEmptyComposeRule()

    @Test
    fun loginFromTheCodesWallStoresTheUserAndReturns() {
        val app = AppScreens(compose).start(R.id.nav_code)
        compose.onNodeWithText(app.text(R.string.login_login_action)).performClick()
        app.frames(10)
        assertEquals(R.id.nav_login, app.activity.findNavController(R.id.nav_host_fragment).currentDestination?.id)

        compose.onNode(hasSetTextAction() and hasText(app.text(R.string.login_nickname_hint))).performTextInput("pepa")
        compose.onNode(hasSetTextAction() and hasText(app.text(R.string.login_password_hint))).performTextInput("heslo123")
        app.frames(5)
        compose.onNodeWithText(app.text(R.string.login_login_action)).performClick()
        app.until { ShadowToast.getTextOfLatestToast() == app.text(R.string.login_login_successful) }

        assertEquals(app.text(R.string.login_login_successful), ShadowToast.getTextOfLatestToast())
        app.until { app.activity.findNavController(R.id.nav_host_fragment).currentDestination?.id == R.id.nav_code }
        assertEquals(R.id.nav_code, app.activity.findNavController(R.id.nav_host_fragment).currentDestination?.id)
    }
}
