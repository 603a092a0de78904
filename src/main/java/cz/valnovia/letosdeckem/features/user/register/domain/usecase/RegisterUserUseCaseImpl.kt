/*
 * Submits a registration by handing the whole input object to the repository in one suspending
 * call. Nothing is checked or transformed here, so any validation happens in the repository and
 * any exception comes from it.
 */
package cz.valnovia.letosdeckem.features.user.register.domain.usecase

import cz.valnovia.letosdeckem.features.user.domain.UserRepository
import cz.valnovia.letosdeckem.features.user.register.domain.model.UserRegisterInputs
import cz.valnovia.letosdeckem.shared.domain.errors.RegistrationFormException

class RegisterUserUseCaseImpl(
    private val userRepository: UserRepository
) : RegisterUserUseCase {

    @Throws(RegistrationFormException::class)
    override suspend operator fun invoke(registerInputs: UserRegisterInputs) {
        userRepository.registerUser(registerInputs)
    }
}
