/*
 * Suspending contract that stores a photo and returns a photo afterwards.
 */
package cz.valnovia.letosdeckem.features.photoeditor.domain.usecase

import cz.valnovia.letosdeckem.features.stickers.domain.model.Photo

interface SavePhotoUseCase {
    suspend operator fun invoke(photo: Photo): Photo
}
