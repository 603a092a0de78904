/*
 * Suspending contract for deleting a photo once the caller supplies it.
 */
package cz.valnovia.letosdeckem.features.photoeditor.domain.usecase

import cz.valnovia.letosdeckem.features.stickers.domain.model.Photo

interface DeletePhotoUseCase {
    suspend operator fun invoke(photo: Photo)
}
