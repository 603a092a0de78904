/*
 * Declares the contract for getting every photo as a flow that emits photo lists.
 */
package cz.valnovia.letosdeckem.features.stickers.domain.usecase

import cz.valnovia.letosdeckem.features.stickers.domain.model.Photo
import kotlinx.coroutines.flow.Flow

interface GetAllPhotosUseCase {

    suspend operator fun invoke(): Flow<List<Photo>>
}
