/*
 * Contract for asking, by suspending, whether the contest story has ended.
 */
package cz.valnovia.letosdeckem.features.map.domain.usecase

interface CheckIfStoryEndedUseCase {
    suspend fun invoke(): Boolean
}
