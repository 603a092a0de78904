/*
 * Contract for checking a file's presence in a repository, suspending caller.
 */
package cz.valnovia.letosdeckem.features.onboarding.domain.usecase

interface CheckLocationFileExistsUseCase {
    suspend operator fun invoke(repository: String, path: String): Boolean
}
