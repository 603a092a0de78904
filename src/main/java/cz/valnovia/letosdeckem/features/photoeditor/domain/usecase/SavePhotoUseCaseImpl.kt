/*
 * Saves a photo through the repository; the expression body hands the repository's Photo result
 * back to the caller unchanged.
 */
package cz.valnovia.letosdeckem.features.photoeditor.domain.usecase

import cz.valnovia.letosdeckem.features.stickers.domain.PhotosRepository
import cz.valnovia.letosdeckem.features.stickers.domain.model.Photo

class SavePhotoUseCaseImpl(
    private val photosRepository: PhotosRepository,
) : SavePhotoUseCase {
    override suspend fun invoke(photo: Photo) = photosRepository.savePhoto(photo)
}
