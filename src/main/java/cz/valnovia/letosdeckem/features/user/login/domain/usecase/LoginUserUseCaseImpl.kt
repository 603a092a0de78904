package cz.valnovia.letosdeckem.features.user.login.domain.usecase

import cz.valnovia.letosdeckem.features.user.domain.UserRepository
import cz.valnovia.letosdeckem.features.user.login.domain.model.UserLoginInputs
import cz.valnovia.letosdeckem.shared.domain.errors.UserNotFoundException

/**
 * Class implementing logic of logging the user (sending login and password to remote DB via [UserRepository])
 * If login and password don't match in remote DB, [UserNotFoundException] is thrown
 *
 * @property userRepository repository used for logging the user in
 */
class LoginUserUseCaseImpl(
	private val userRepository: UserRepository
) : LoginUserUseCase {

	@Throws(UserNotFoundException::class)
	override suspend operator fun invoke(loginInputs: UserLoginInputs) {
		// Nothing is caught here, so any exception from the repository reaches the caller
		// unchanged and a failed login must be handled there.
		userRepository.loginUser(loginInputs = loginInputs)
	}
}
