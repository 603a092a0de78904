/*
 * Contract for asking whether the contest is currently running.
 */
package cz.valnovia.letosdeckem.features.codes.domain.usecase

interface GetContestIsRunningUseCase {
    suspend operator fun invoke(): Boolean
}
