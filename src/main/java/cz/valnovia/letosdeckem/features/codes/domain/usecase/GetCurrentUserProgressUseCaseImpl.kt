/*
 * Returns the current user's codes by delegating to ContestRepository and leaving the result
 * unchanged.
 */
package cz.valnovia.letosdeckem.features.codes.domain.usecase

import cz.valnovia.letosdeckem.features.codes.domain.ContestRepository
import cz.valnovia.letosdeckem.features.codes.domain.model.ContestCode

class GetCurrentUserProgressUseCaseImpl(
    private val contestRepository: ContestRepository
) : GetCurrentUserProgressUseCase {

    /**
     * A null result is passed through as is, so callers must tell it apart from an empty list.
     */
    override suspend operator fun invoke(): List<ContestCode>? =
        contestRepository.getCurrentUserProgress()
}
