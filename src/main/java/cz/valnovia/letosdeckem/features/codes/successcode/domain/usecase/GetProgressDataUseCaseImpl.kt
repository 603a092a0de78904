/*
 * Implements the progress use case by handing the call straight to the stickers repository's
 * unlock progress, with no caching or transformation in between.
 */
package cz.valnovia.letosdeckem.features.codes.successcode.domain.usecase

import cz.valnovia.letosdeckem.features.codes.successcode.domain.model.ProgressData
import cz.valnovia.letosdeckem.features.stickers.domain.StickersRepository
import java.io.IOException

class GetProgressDataUseCaseImpl(
    val stickersRepository: StickersRepository,
) : GetProgressDataUseCase {

    @Throws(IOException::class)
    override suspend operator fun invoke(): ProgressData {
        // Any IOException raised by the repository reaches the caller unchanged.
        return stickersRepository.getUnlockProgress()
    }
}
