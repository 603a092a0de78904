package cz.valnovia.letosdeckem.features.onboarding.domain.usecase

import cz.valnovia.letosdeckem.shared.data.FileRepository

import java.util.concurrent.TimeUnit

class CheckLocationFileExistsUseCaseImpl(
    private val fileRepository: FileRepository,
) : CheckLocationFileExistsUseCase {
    /**
     * Never returns false; it loops until the locations file is found.
     */
    override suspend fun invoke(repository: String, path: String): Boolean {
        // Poll every second until the locations file is present
        while (true) {
            // Waits one second before every check, including the first one.
            TimeUnit.SECONDS.sleep(1)
            try {
                // Exceptions from the check count as not yet present.
                if (fileRepository.checkFileExists("model", "dat/locations.xml")) {
                    return true
                }
            } catch (e: Exception) {}
        }
    }
}
