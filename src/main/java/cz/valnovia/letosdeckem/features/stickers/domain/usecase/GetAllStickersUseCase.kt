/*
 * Declares a contract that returns all stickers as one list per call.
 */
package cz.valnovia.letosdeckem.features.stickers.domain.usecase

import cz.valnovia.letosdeckem.features.stickers.domain.model.Sticker

interface GetAllStickersUseCase {

    suspend operator fun invoke(): List<Sticker>
}
