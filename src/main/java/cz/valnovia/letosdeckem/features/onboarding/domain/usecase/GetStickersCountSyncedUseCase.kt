/*
 * Contract for counting stickers synced for a round code, declaring FileNotFoundException.
 */
package cz.valnovia.letosdeckem.features.onboarding.domain.usecase

import java.io.FileNotFoundException

interface GetStickersCountSyncedUseCase {
    @Throws(FileNotFoundException::class)
    suspend operator fun invoke(code: String): Int
}
