/*
 * Contract for storing, fully loading, observing and deleting Photo objects, with every operation
 * suspending.
 */
package cz.valnovia.letosdeckem.features.stickers.domain

import cz.valnovia.letosdeckem.features.stickers.domain.model.Photo
import kotlinx.coroutines.flow.Flow

interface PhotosRepository {
    suspend fun savePhoto(photo: Photo): Photo
    suspend fun loadFullPhoto(photo: Photo): Photo
    suspend fun getAllPhotos(): Flow<List<Photo>>
    suspend fun deletePhoto(photo: Photo)
}
