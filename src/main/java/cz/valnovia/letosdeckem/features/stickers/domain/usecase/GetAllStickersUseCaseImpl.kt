/*
 * Implements the sticker use case by passing each call straight to the sticker repository.
 */
package cz.valnovia.letosdeckem.features.stickers.domain.usecase

import cz.valnovia.letosdeckem.features.stickers.domain.StickersRepository
import cz.valnovia.letosdeckem.features.stickers.domain.model.Sticker

class GetAllStickersUseCaseImpl(
    private val stickersRepository: StickersRepository
) : GetAllStickersUseCase {

    override suspend fun invoke(): List<Sticker> {
        // Whatever list the repository returns, including an empty one, reaches the caller
        // unchanged.
        return stickersRepository.getAllStickers()
    }
}
