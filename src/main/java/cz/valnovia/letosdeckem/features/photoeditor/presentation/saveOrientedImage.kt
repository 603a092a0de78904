/*
 * Hands the oriented bitmap to the view model's saveImage and returns its nullable string result.
 */
package cz.valnovia.letosdeckem.features.photoeditor.presentation

import android.graphics.Bitmap

internal suspend fun saveOrientedImage(
    fragment: PhotoEditorFragment,
    orientedBitmap: Bitmap
): String? {
    return fragment.viewModel.saveImage(orientedBitmap)
}
