/*
 * Contract for submitting a contest code and getting a Boolean back.
 */
package cz.valnovia.letosdeckem.features.codes.domain.usecase

interface SubmitContestCodeUseCase {
    suspend operator fun invoke(code: String): Boolean
}
