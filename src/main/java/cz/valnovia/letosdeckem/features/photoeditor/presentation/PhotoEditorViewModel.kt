/*
 * Holds the photo being edited and delegates saving, deleting and full-resolution loading to use
 * cases. currentPhoto is set through setCurrentPhotoAndFreeResources, and each save's result is
 * routed back through it. Because save and delete both start from currentPhoto, neither does
 * anything before a photo has been set.
 */
package cz.valnovia.letosdeckem.features.photoeditor.presentation

import android.graphics.Bitmap

import androidx.lifecycle.ViewModel

import cz.valnovia.letosdeckem.features.photoeditor.domain.usecase.DeletePhotoUseCase
import cz.valnovia.letosdeckem.features.photoeditor.domain.usecase.LoadFullPhotoUseCase
import cz.valnovia.letosdeckem.features.photoeditor.domain.usecase.SavePhotoUseCase
import cz.valnovia.letosdeckem.features.stickers.domain.model.Photo
import cz.valnovia.letosdeckem.features.stickers.domain.model.truncateBitmapToSaveResources

class PhotoEditorViewModel(
    private val saveImageUseCase: SavePhotoUseCase,
    private val deleteImageUseCase: DeletePhotoUseCase,
    private val loadFullPhotoUseCase: LoadFullPhotoUseCase
) : ViewModel() {

    private var currentPhoto: Photo? = null

    fun setCurrentPhotoAndFreeResources(photo: Photo) {
        currentPhoto = photo.truncateBitmapToSaveResources()
    }

    /**
     * Saves bitmap under the current photo's file name and path, then makes the returned photo
     * current. Returns that photo's path, or null when no photo is set.
     */
    suspend fun saveImage(bitmap: Bitmap): String? {
        currentPhoto
            ?.let {
                saveImageUseCase(
                    Photo(
                        it.fileName,
                        it.filePath,
                        null,
                        bitmap
                    )
                )
                    .let(::setCurrentPhotoAndFreeResources)
            }
        return currentPhoto?.filePath
    }

    suspend fun deletePhoto() {
        currentPhoto?.let { deleteImageUseCase(it) }
    }

    suspend fun loadFullResolutionIfNeeded(photo: Photo): Photo {
        // A photo that already carries a bitmap is returned unchanged, so no reload happens.
        return if (photo.bitmap == null) loadFullPhotoUseCase(photo) else photo
    }
}
