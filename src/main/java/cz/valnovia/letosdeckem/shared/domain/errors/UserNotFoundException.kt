package cz.valnovia.letosdeckem.shared.domain.errors

/**
 * No user with these credentials.
 *
 * @property message for specific case
 */
class UserNotFoundException(override val message: String) : Exception()
