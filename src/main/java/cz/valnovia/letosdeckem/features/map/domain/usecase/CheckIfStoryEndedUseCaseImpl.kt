/*
 * Implements the story-ended check by handing it straight to the contest repository.
 */
package cz.valnovia.letosdeckem.features.map.domain.usecase

import cz.valnovia.letosdeckem.features.codes.domain.ContestRepository

class CheckIfStoryEndedUseCaseImpl(
    private val contestRepository: ContestRepository
) : CheckIfStoryEndedUseCase {
    /**
     * The repository's answer is returned unchanged.
     */
    override suspend fun invoke(): Boolean = contestRepository.checkStoryEnded()
}
