package cz.valnovia.letosdeckem.features.onboarding.domain.usecase

import cz.valnovia.letosdeckem.shared.data.FileRepository

import kotlinx.coroutines.delay

class CheckLocationFileExistsUseCaseImpl(
    private val fileRepository: FileRepository,
) : CheckLocationFileExistsUseCase {
    /**
     * Never returns false; it loops until the file is found.
     */
    override suspend fun invoke(repository: String, path: String): Boolean {
        // Poll every second until the file is present
        while (true) {
            // Waits one second before every check, including the first one; the wait ends early
            // when the calling coroutine is cancelled.
            delay(1000)
            try {
                // Exceptions from the check count as not yet present.
                if (fileRepository.checkFileExists(repository, path)) {
                    return true
                }
            } catch (e: Exception) {}
        }
    }
}
