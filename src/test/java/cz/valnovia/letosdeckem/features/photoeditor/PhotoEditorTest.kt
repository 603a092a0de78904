/*
 * Exercises the photo editor with native graphics. It covers opening the editor from Stickers with
 * a picked image, placing stickers from the picker, saving to MediaStore, sharing, render and load
 * failures, the delete and close confirmations, and the per-user photos repository. Each test sets
 * app, through photosTab or directly, before settle reads it after the test. The editor's buttons
 * and PhotoEditorView are found as views in the activity, while the picker, the dialogs and the
 * photos tab are matched as Compose nodes.
 */
package cz.valnovia.letosdeckem.features.photoeditor

import android.Manifest
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.drawable.BitmapDrawable
import android.net.Uri
import android.provider.MediaStore
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isEnabled
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.onLast
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performSemanticsAction
import androidx.fragment.app.DialogFragment
import cz.valnovia.letosdeckem.AppScreens
import cz.valnovia.letosdeckem.R
import cz.valnovia.letosdeckem.features.stickers.domain.PhotosRepository
import cz.valnovia.letosdeckem.features.stickers.domain.model.Photo
import cz.valnovia.letosdeckem.features.stickers.presentation.StickersFragmentDirections
import cz.valnovia.letosdeckem.logInAsPepa
import cz.valnovia.letosdeckem.registerNewUser
import cz.valnovia.letosdeckem.storedUser
import ja.burhanrashid52.photoeditor.PhotoEditorView
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.cancelAndJoin
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.java.KoinJavaComponent.get
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class PhotoEditorTest {

    @get:Rule
    val compose = createEmptyComposeRule()

    private lateinit var app: AppScreens

    /** A closed dialog's own teardown is still queued; left there, it keeps the next test's dialogs from showing. */
    @After
    fun settle() = app.frames(30)

    /**
     * A getter, so each read finds the view of the current screen; once the editor is gone it can
     * be null.
     */
    private val editorView get() = app.activity.findViewById<PhotoEditorView>(R.id.photoEditorView)

    /**
     * Short form for checking that a string resource's text is shown.
     */
    private fun shows(text: Int) = app.shows(app.text(text))

    /** Logged in, on the photos tab of Stickers. */
    private fun photosTab() {
        logInAsPepa()
        app = AppScreens(compose).start(R.id.nav_map)
        app.awaitStickerFiles()
        app.select(R.id.nav_stickers)
        compose.onNodeWithText(app.text(R.string.stickers_tab_title_photos)).performClick()
        // The action counts only once it is enabled, not merely shown.
        val create = hasText(app.text(R.string.stickers_create_photo_action)) and isEnabled()
        app.until { compose.onAllNodes(create).fetchSemanticsNodes().isNotEmpty() }
    }

    /** "Create a photo" with a picked image, up to the loaded editor. */
    private fun editor() {
        photosTab()
        compose.onNodeWithText(app.text(R.string.stickers_create_photo_action)).performClick()
        // pickImage answers the image request, and the editor then loads the image asynchronously.
        app.pickImage()
        app.until { editorView.source.drawable != null }
    }

    private fun addSticker() {
        // The add button is a view, so it is clicked through the view system, not Compose.
        app.activity.findViewById<android.view.View>(R.id.addStickerButton).performClick()
        app.frames(10)
        // Sticker cells are matched as clickable nodes whose content description is a single empty
        // string, and 12 are expected.
        val sticker = hasClickAction() and SemanticsMatcher.expectValue(SemanticsProperties.ContentDescription, listOf(""))
        app.until { compose.onAllNodes(sticker).fetchSemanticsNodes().size == 12 }
        // The last sticker is locked: tapping it keeps the picker open.
        compose.onAllNodes(sticker).onLast().performClick()
        app.frames(5)
        // Still 12 cells means the picker stayed open after the locked tap.
        assertEquals(12, compose.onAllNodes(sticker).fetchSemanticsNodes().size)
        // The first sticker is unlocked; tapping it places it on the photo and closes the picker.
        compose.onAllNodes(sticker).onFirst().performClick()
        app.frames(10)
    }

    /**
     * The picker counts as shown while any DialogFragment is among the child fragments of the nav
     * host's primary fragment.
     */
    private fun pickerShown() = app.activity.supportFragmentManager.primaryNavigationFragment!!.childFragmentManager
        .fragments.any { it is DialogFragment }

    @Test
    fun createAPhotoAsksForStorageAndOpensTheEditorWithThePickedImage() {
        editor()
        // Creating a photo asks for exactly one permission, write storage.
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, shadowOf(app.activity).lastRequestedPermission?.requestedPermissions?.single())
        assertEquals(R.id.nav_photo_editor, app.navController.currentDestination?.id)
        // The editor shows the picked image: its blue.
        val shown = (editorView.source.drawable as BitmapDrawable).bitmap
        // The shown bitmap keeps the picked image's size of 30 by 40, and the pixel at its centre,
        // 15 and 20, must be opaque with blue above 0xF0 and red below 0x10.
        assertEquals(30 to 40, shown.width to shown.height)
        assertTrue(shown.getPixel(15, 20).let { Color.alpha(it) == 0xFF && Color.blue(it) > 0xF0 && Color.red(it) < 0x10 })
    }

    @Test
    fun theStickerPickerPlacesAnUnlockedStickerOnThePhoto() {
        editor()
        // Child views before the sticker, so the sticker's own view can be counted.
        val views = editorView.childCount
        addSticker()
        // Placing a sticker adds exactly one child view to the editor.
        assertEquals(views + 1, editorView.childCount)
        assertEquals(false, pickerShown())
    }

    @Test
    fun saveStoresTheJpegAndThePhotosTabOpensItInTheEditor() {
        editor()
        addSticker()
        app.activity.findViewById<android.view.View>(R.id.saveButton).performClick()
        app.until { app.navController.currentDestination?.id == R.id.nav_stickers }
        // Saving inserts exactly one image row, and its relative path ends with the logged-in
        // user's login.
        app.activity.contentResolver.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, arrayOf("relative_path"), null, null, null)!!
            .use { assertEquals(1, it.count); it.moveToFirst(); assertEquals("Pictures/Leto s Deckem - pepa/", it.getString(0)) }

        compose.onNodeWithText(app.text(R.string.stickers_tab_title_photos)).performClick()
        // Saved photos are matched as clickable nodes with the Image role, and one is expected
        // after one save.
        val photo = hasClickAction() and SemanticsMatcher.expectValue(SemanticsProperties.Role, Role.Image)
        app.until { compose.onAllNodes(photo).fetchSemanticsNodes().size == 1 }
        compose.onAllNodes(photo).onFirst().performClick()
        // editorView can be null until the editor's view exists, hence the safe calls.
        app.until { app.navController.currentDestination?.id == R.id.nav_photo_editor && editorView?.source?.drawable != null }
        assertNotNull(editorView.source.drawable)
    }

    @Test
    fun aUsersPhotosFollowSavesAndDeletesAndStayHisOwn() {
        // The app starts before the login, so the repository is seen switching to the logged-in
        // user.
        app = AppScreens(compose).start(R.id.nav_stickers)
        logInAsPepa()
        // The same repository instance from Koin is used for every save, delete and read below.
        val repository = get<PhotosRepository>(PhotosRepository::class.java)
        fun photos() = runBlocking { repository.getAllPhotos().first() }
        // Waits until the stored user is the logged-in one and their photo list is empty.
        app.until { storedUser().login == "pepa" && photos().isEmpty() }
        var shown: List<Photo>? = null
        // A collector on IO keeps the latest emission in shown, so saves and deletes are checked
        // as the flow emits them, not by fresh reads.
        val collecting = CoroutineScope(Dispatchers.IO).launch { repository.getAllPhotos().collect { shown = it } }
        app.until { shown != null }

        // Photo is built from a bitmap alone; its other fields are null.
        val photo = Photo(null, null, null, Bitmap.createBitmap(30, 40, Bitmap.Config.ARGB_8888))
        runBlocking { repository.savePhoto(photo) }
        app.until { shown?.size == 1 }
        runBlocking { repository.deletePhoto(photo) }
        app.until { shown?.isEmpty() == true }
        assertEquals(0, shown?.size)
        // Cancelled before the user changes, so later emissions are no longer collected.
        runBlocking { collecting.cancelAndJoin() }

        // A login that another one starts with does not reach that one's photos.
        val nick = registerNewUser("pepa")
        app.until { storedUser().login == nick && photos().isEmpty() }
        runBlocking { repository.savePhoto(Photo(null, null, null, Bitmap.createBitmap(30, 40, Bitmap.Config.ARGB_8888))) }
        // The new user's list now holds the one saved photo.
        app.until { photos().size == 1 }
        logInAsPepa()
        // Back on the first login, the list is empty and does not include the new user's photo.
        app.until { storedUser().login == "pepa" && photos().isEmpty() }
        assertEquals(emptyList<Photo>(), photos())
    }

    @Test
    fun shareSavesAndSendsTheImage() {
        editor()
        app.activity.findViewById<android.view.View>(R.id.shareButton).performClick()
        app.frames(5)
        val sent = shadowOf(app.activity).nextStartedActivity
        assertEquals(Intent.ACTION_SEND, sent.action)
        assertEquals("image/jpeg", sent.type)
        val uri = sent.getParcelableExtra(Intent.EXTRA_STREAM, Uri::class.java)!!
        // A JPEG's first byte is 0xFF, so the shared URI opens the saved JPEG.
        app.activity.contentResolver.openInputStream(uri)!!.use { assertEquals(0xFF, it.read()) }
    }

    @Test
    fun aRenderFailureShowsTheErrorAndTheEditorStaysWithItsStickers() {
        editor()
        addSticker()
        // Child count with the sticker placed, which must survive the failed save.
        val views = editorView.childCount
        // An editor that has no size cannot render the photo.
        editorView.layout(0, 0, 0, 0)
        app.activity.findViewById<android.view.View>(R.id.saveButton).performClick()
        // Saving with the zero-size layout leads to the common error text.
        app.until { shows(R.string.general_error_common) }

        compose.onNodeWithText(app.text(R.string.general_ok)).performSemanticsAction(SemanticsActions.OnClick)
        app.frames(30)
        assertEquals(false, shows(R.string.general_error_common))
        assertEquals(R.id.nav_photo_editor, app.navController.currentDestination?.id)
        // The editor keeps the same child views, so the sticker is still on the photo.
        assertEquals(views, editorView.childCount)
    }

    @Test
    fun deleteAsksAndRemovesTheStickersAndBackWithUnsavedChangesAsks() {
        editor()
        // Child count before any sticker is placed, which delete must bring back.
        val views = editorView.childCount
        addSticker()
        app.activity.findViewById<android.view.View>(R.id.deleteButton).performClick()
        app.until { shows(R.string.photoeditor_dialog_delete_text) }
        compose.onNodeWithText(app.text(R.string.general_ok)).performClick()
        app.frames(5)
        // Confirming delete removes the placed sticker's view.
        assertEquals(views, editorView.childCount)

        addSticker()
        // The close action is found by its content description.
        compose.onNode(SemanticsMatcher.expectValue(SemanticsProperties.ContentDescription, listOf(app.text(R.string.general_close)))).performClick()
        app.until { shows(R.string.photoeditor_dialog_close_text) }
        // The dialog keeps the editor open until OK is tapped.
        assertEquals(R.id.nav_photo_editor, app.navController.currentDestination?.id)
        compose.onNodeWithText(app.text(R.string.general_ok)).performClick()
        app.until { app.navController.currentDestination?.id == R.id.nav_stickers }
        assertEquals(R.id.nav_stickers, app.navController.currentDestination?.id)
    }

    @Test
    fun aPhotoThatCannotBeLoadedShowsItsDialogAndReturns() {
        photosTab()
        // The photo names a file that does not exist, so the editor cannot load it.
        app.navController.navigate(StickersFragmentDirections.toPhotoEditor(Photo("missing.jpg", null, null, null)))
        app.until { shows(R.string.photoeditor_dialog_error_text) }
        // Nothing was drawn into the editor for the missing file.
        assertNull(editorView.source.drawable)
        compose.onNodeWithText(app.text(R.string.general_ok)).performClick()
        app.until { app.navController.currentDestination?.id == R.id.nav_stickers }
        assertEquals(R.id.nav_stickers, app.navController.currentDestination?.id)
    }
}
