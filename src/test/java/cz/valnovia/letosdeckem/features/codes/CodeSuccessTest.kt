/*
 * Drives the Codes tab to the Code success screen as the logged-in user and checks what that
 * screen offers. It shows the earned stickers, asks for a rating, returns on back, and lets the
 * user take a photo that lands in the photo editor with the picked image. codeSuccess is the
 * shared start: it logs in, opens the Codes tab, sends the code and waits for the success
 * destination before returning the AppScreens. The class runs with native graphics.
 */
package cz.valnovia.letosdeckem.features.codes

import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import cz.valnovia.letosdeckem.AppScreens
import cz.valnovia.letosdeckem.R
import cz.valnovia.letosdeckem.features.photoeditor.presentation.PhotoEditorFragmentArgs
import cz.valnovia.letosdeckem.logInAsPepa
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.java.KoinJavaComponent.get
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode
import ja.burhanrashid52.photoeditor.PhotoEditorView
import timber.log.Timber

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class CodeSuccessTest {

    @get:Rule
    val compose = createEmptyComposeRule()

    /** Sends the code on the Codes tab and waits for Code success. */
    private fun codeSuccess(code: String): AppScreens {
        logInAsPepa()
        val app = AppScreens(compose).start(R.id.nav_code)
        app.sendCode(code)
        app.until { app.navController.currentDestination?.id == R.id.nav_code_success }
        return app
    }

    @Test
    fun aGreenCodeShowsTheEarnedStickersAsksForRatingAndBackReturns() {
        // Every Timber message is collected, and the tree is planted before the screen starts so
        // the rating failure logged later is caught.
        val logs = mutableListOf<String>()
        Timber.plant(object : Timber.Tree() {
            override fun log(priority: Int, tag: String?, message: String, t: Throwable?) { logs += message }
        })
        val app = codeSuccess("ZELENA-ZOO")
        // The earned-stickers text is formatted with "3", the count this code is expected to
        // bring.
        val earned = app.context.getString(R.string.codes_success_sticker_earned, "3")
        app.until { app.shows(earned) }

        compose.onNodeWithText(earned).assertExists()
        // The open colourless lock is found by its content description.
        compose.onNodeWithContentDescription(app.text(R.string.lock_colorless_open)).assertExists()
        // The review flow was asked for with MainActivity set; the host has no Play Store, so it answers failure.
        app.until { "Rating: showing dialog failed" in logs }
        assertTrue("Rating: showing dialog failed" in logs)
        compose.onNodeWithContentDescription(app.text(R.string.general_back)).performClick()
        // Ten frames let the back navigation finish before the destination is read.
        app.frames(10)
        assertEquals(R.id.nav_code, app.navController.currentDestination?.id)
    }

    @Test
    fun takeAPhotoOpensTheEditorWithThePickedImage() {
        val app = codeSuccess("KOK-1111")
        app.until { app.shows(app.text(R.string.codes_success_take_photo)) }
        compose.onNodeWithText(app.text(R.string.codes_success_take_photo)).performClick()
        // pickImage hands an image to the app; its path must come back as the editor argument's
        // filePath.
        val image = app.pickImage()

        assertEquals(R.id.nav_photo_editor, app.navController.currentDestination?.id)
        // The source is read through the generated args class from the back stack entry, so the
        // check covers what navigation passed rather than what the view shows.
        val source = PhotoEditorFragmentArgs.fromBundle(app.navController.currentBackStackEntry!!.arguments!!).source
        assertEquals(image.path, source.filePath)
        val editor = app.activity.findViewById<PhotoEditorView>(R.id.photoEditorView)
        // The editor loads the image after navigating, so the drawable is waited for before it is
        // asserted.
        app.until { editor.source.drawable != null }
        assertNotNull(editor.source.drawable)
    }
}
