/*
 * Coroutine job that opens a photo in the editor. The bitmap is rotated according to its EXIF
 * data, shown as the editor background, and registered as the current photo in the view model, and
 * then it is handed to PhotoEditorRotatedBitmapSync on the IO dispatcher. A recoverable permission
 * failure asks the user for access on Android 10 and later. Any other failure shows a dialog and
 * logs the error.
 */
package cz.valnovia.letosdeckem.features.photoeditor.presentation

import android.app.RecoverableSecurityException
import android.graphics.Bitmap
import android.os.Build

import androidx.core.app.ActivityCompat

import cz.valnovia.letosdeckem.features.stickers.domain.model.Photo
import cz.valnovia.letosdeckem.shared.domain.errors.ManipulatingImageException
import cz.valnovia.letosdeckem.utils.ExifUtil

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

import timber.log.Timber

class PhotoLoadJob(private val photo: Photo, private val fragment: PhotoEditorFragment) : suspend () -> Unit {
    override suspend fun invoke() {
        // This runs before the try, so a failure while rotating escapes the job instead of
        // reaching the dialog.
        val rotatedBitmap = ExifUtil.rotateBitmap(photo.filePath, photo.bitmap)

        try {
            // load background image
            fragment.binding.photoEditorView.source.setImageBitmap(rotatedBitmap)
            fragment.viewModel.setCurrentPhotoAndFreeResources(photo)

            // Only this step leaves the caller's dispatcher; the view updates above stay on it.
            withContext(Dispatchers.IO) { PhotoEditorRotatedBitmapSync(fragment, rotatedBitmap).invoke() }
        } catch (e: RecoverableSecurityException) {
            // There is a PendingIntent that the app can launch to provide access (on Android 10+)
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                val intentSender = e.userAction.actionIntent.intentSender
                // Launches the system access request with request code 301, and the result is
                // delivered to the activity.
                ActivityCompat.startIntentSenderForResult(fragment.requireActivity(), intentSender, 301,
                        null, 0, 0, 0, null)
            } else {
                // An exception rethrown from a catch block is not caught by the generic handler
                // below.
                throw e
            }
        } catch (e: Exception) {
            // The dismiss lambda of the failure dialog is empty.
            fragment.binding.dialogWrap.setContent {
                StickyDialog(
                        textPrimary = "Obrázek se nepodařilo načíst",
                        textSecondary = "Obrázek se nejdříve musí synchronizovat a zkusit otevřít znovu."
                ) {}
            }
            Timber.e(ManipulatingImageException("Image manipulation failed: ${e.message}", e))
        }
    }
}
