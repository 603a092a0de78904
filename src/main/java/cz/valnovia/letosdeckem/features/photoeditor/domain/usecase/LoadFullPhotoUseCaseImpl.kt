/*
 * Loads the full photo by delegating to the repository and returning its result as is; this class
 * adds no caching or changes.
 */
package cz.valnovia.letosdeckem.features.photoeditor.domain.usecase

import cz.valnovia.letosdeckem.features.stickers.domain.PhotosRepository
import cz.valnovia.letosdeckem.features.stickers.domain.model.Photo

class LoadFullPhotoUseCaseImpl(
    private val photosRepository: PhotosRepository,
) : LoadFullPhotoUseCase {
    override suspend fun invoke(photo: Photo): Photo = photosRepository.loadFullPhoto(photo)
}
