/*
 * Contract for the number of sticker files expected for syncing.
 */
package cz.valnovia.letosdeckem.features.onboarding.domain.usecase

interface GetStickersCountToBeSyncedUseCase {
    suspend operator fun invoke(): Int
}
