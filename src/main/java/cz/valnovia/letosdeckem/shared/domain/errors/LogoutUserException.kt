package cz.valnovia.letosdeckem.shared.domain.errors

/**
 * Throw exception about logging out the user.
 *
 * @property message for specific case
 */
class LogoutUserException(override val message: String) : Exception()
