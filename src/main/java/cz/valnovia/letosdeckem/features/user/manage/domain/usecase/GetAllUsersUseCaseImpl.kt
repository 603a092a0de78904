/*
 * Implements GetAllUsersUseCase by passing the call straight to UserRepository.getAllUsers and
 * returning that list unchanged; any exception the repository throws reaches the caller.
 */
package cz.valnovia.letosdeckem.features.user.manage.domain.usecase

import cz.valnovia.letosdeckem.features.user.domain.UserRepository
import cz.valnovia.letosdeckem.features.user.domain.model.User

class GetAllUsersUseCaseImpl(private val userRepository: UserRepository) : GetAllUsersUseCase {
    override suspend operator fun invoke(): List<User> = userRepository.getAllUsers()
}
