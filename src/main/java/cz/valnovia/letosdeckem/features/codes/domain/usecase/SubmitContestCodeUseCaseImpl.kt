/*
 * Submits a code by forwarding the raw string to ContestRepository, with no trimming or validation
 * at this level.
 */
package cz.valnovia.letosdeckem.features.codes.domain.usecase

import cz.valnovia.letosdeckem.features.codes.domain.ContestRepository

class SubmitContestCodeUseCaseImpl(
    private val contestRepository: ContestRepository
) : SubmitContestCodeUseCase {
    override suspend operator fun invoke(code: String): Boolean =
        contestRepository.submitContestCode(code)
}
