package cz.valnovia.letosdeckem.shared.domain.errors

/**
 * Throw exception about switching the user.
 *
 * @property message for specific case
 */
class SwitchUserException(override val message: String) : Exception()
