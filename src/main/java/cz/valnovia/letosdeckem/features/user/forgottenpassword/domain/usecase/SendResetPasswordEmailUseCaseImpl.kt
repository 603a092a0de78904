/*
 * Delegates the reset-email request straight to UserRepository.sendForgottenPassword and returns
 * its Boolean result unchanged.
 */
package cz.valnovia.letosdeckem.features.user.forgottenpassword.domain.usecase

import cz.valnovia.letosdeckem.features.user.domain.UserRepository

class SendResetPasswordEmailUseCaseImpl(
    private val userRepository: UserRepository
) : SendResetPasswordEmailUseCase {

    override suspend operator fun invoke(email: String): Boolean {
        return userRepository.sendForgottenPassword(email)
    }
}
