/*
 * Suspending contract that logs out the user with the given id, returning a Boolean.
 */
package cz.valnovia.letosdeckem.features.user.manage.domain.usecase

interface LogoutUserUseCase {
    suspend operator fun invoke(id: Long): Boolean
}
