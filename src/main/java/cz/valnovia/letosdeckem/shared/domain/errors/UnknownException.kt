package cz.valnovia.letosdeckem.shared.domain.errors

/**
 * An unexpected error.
 *
 * @property message for specific case
 */
class UnknownException(override val message: String) : Exception()
