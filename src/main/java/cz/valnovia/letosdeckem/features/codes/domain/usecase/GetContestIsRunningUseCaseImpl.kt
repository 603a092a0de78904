/*
 * Answers whether the contest is running by passing the call straight to ContestRepository, with
 * no caching or extra logic.
 */
package cz.valnovia.letosdeckem.features.codes.domain.usecase

import cz.valnovia.letosdeckem.features.codes.domain.ContestRepository

class GetContestIsRunningUseCaseImpl(
    private val contestRepository: ContestRepository
) : GetContestIsRunningUseCase {

    override suspend operator fun invoke(): Boolean =
        contestRepository.getContestIsRunning()
}
