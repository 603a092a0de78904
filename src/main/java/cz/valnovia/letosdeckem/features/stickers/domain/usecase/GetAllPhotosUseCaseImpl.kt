/*
 * Implements the photo use case by returning the repository's photo flow as it is.
 */
package cz.valnovia.letosdeckem.features.stickers.domain.usecase

import cz.valnovia.letosdeckem.features.stickers.domain.PhotosRepository
import cz.valnovia.letosdeckem.features.stickers.domain.model.Photo
import kotlinx.coroutines.flow.Flow

class GetAllPhotosUseCaseImpl(
    private val photosRepository: PhotosRepository
) : GetAllPhotosUseCase {

    override suspend fun invoke(): Flow<List<Photo>> {
        // No mapping or filtering happens here, so collectors see each list the repository emits.
        return photosRepository.getAllPhotos()
    }
}
