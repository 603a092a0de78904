/*
 * Delegates to UserRepository.logoutUser with the same id; the Boolean return type is inferred
 * from that call.
 */
package cz.valnovia.letosdeckem.features.user.manage.domain.usecase

import cz.valnovia.letosdeckem.features.user.domain.UserRepository

class LogoutUserUseCaseImpl(private val userRepository: UserRepository) : LogoutUserUseCase {
    override suspend operator fun invoke(id: Long) = userRepository.logoutUser(id)
}
