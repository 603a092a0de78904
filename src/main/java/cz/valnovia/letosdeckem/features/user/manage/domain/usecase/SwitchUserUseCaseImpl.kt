/*
 * Forwards the user to UserRepository.switchUser inside a block body, so this returns Unit
 * whatever switchUser returns; its exceptions still propagate.
 */
package cz.valnovia.letosdeckem.features.user.manage.domain.usecase

import cz.valnovia.letosdeckem.features.user.domain.UserRepository
import cz.valnovia.letosdeckem.features.user.domain.model.User

class SwitchUserUseCaseImpl(private val userRepository: UserRepository) : SwitchUserUseCase {
    override suspend operator fun invoke(user: User) {
        userRepository.switchUser(user)
    }
}
