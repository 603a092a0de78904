/*
 * Suspending contract that turns a photo into its fully loaded form.
 */
package cz.valnovia.letosdeckem.features.photoeditor.domain.usecase

import cz.valnovia.letosdeckem.features.stickers.domain.model.Photo

interface LoadFullPhotoUseCase {
    suspend operator fun invoke(photo: Photo): Photo
}
