/*
 * Deletes a photo by passing it straight to the repository; nothing is caught here, so any
 * exception the repository throws reaches the caller.
 */
package cz.valnovia.letosdeckem.features.photoeditor.domain.usecase

import cz.valnovia.letosdeckem.features.stickers.domain.PhotosRepository
import cz.valnovia.letosdeckem.features.stickers.domain.model.Photo

class DeletePhotoUseCaseImpl(
    private val photosRepository: PhotosRepository,
) : DeletePhotoUseCase {
    override suspend fun invoke(photo: Photo) {
        photosRepository.deletePhoto(photo)
    }
}
