/*
 * Contract for submitting registration inputs; it suspends, returns nothing and reports failure
 * only by throwing, declared as RegistrationFormException.
 */
package cz.valnovia.letosdeckem.features.user.register.domain.usecase

import cz.valnovia.letosdeckem.features.user.register.domain.model.UserRegisterInputs
import cz.valnovia.letosdeckem.shared.domain.errors.RegistrationFormException

interface RegisterUserUseCase {
    @Throws(RegistrationFormException::class)
    suspend operator fun invoke(registerInputs: UserRegisterInputs)
}
