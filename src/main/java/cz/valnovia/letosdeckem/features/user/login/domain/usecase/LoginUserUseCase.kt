package cz.valnovia.letosdeckem.features.user.login.domain.usecase

import cz.valnovia.letosdeckem.features.user.login.domain.model.UserLoginInputs
import cz.valnovia.letosdeckem.shared.domain.errors.UserNotFoundException

/**
 * UseCase interface for logging the user with login and password
 * If login and password don't match in remote DB, [UserNotFoundException] is thrown
 *
 */
interface LoginUserUseCase {

	/**
	 * Declares the exception for Java callers; Kotlin does not force callers to catch it.
	 */
	@Throws(UserNotFoundException::class)
	suspend operator fun invoke(loginInputs: UserLoginInputs)
}
