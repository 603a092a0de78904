package cz.valnovia.letosdeckem.features.photoeditor.presentation

import android.graphics.Bitmap

/**
 * Stores the upright bitmap as the current photo, so the saved file is no longer turned by its EXIF orientation.
 */
internal class PhotoEditorRotatedBitmapSync(
    private val fragment: PhotoEditorFragment,
    private val rotatedBitmap: Bitmap
) : suspend () -> Unit {

    override suspend fun invoke() {
        saveOrientedImage(fragment, rotatedBitmap)
    }
}
