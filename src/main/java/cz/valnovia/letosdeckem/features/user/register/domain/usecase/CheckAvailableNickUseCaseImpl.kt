/*
 * Answers nickname checks by returning the repository's Boolean result unchanged, with no
 * validation or caching of its own.
 */
package cz.valnovia.letosdeckem.features.user.register.domain.usecase

import cz.valnovia.letosdeckem.features.user.domain.UserRepository

class CheckAvailableNickUseCaseImpl(
    private val userRepository: UserRepository
) : CheckAvailableNickUseCase {

    override fun invoke(nickname: String): Boolean {
        return userRepository.checkAvailableNickname(nickname)
    }
}
