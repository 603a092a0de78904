package cz.valnovia.letosdeckem.shared.domain.errors

/**
 * Throw exception about problems with reset password, server unreachable.
 *
 * @property message for specific case
 */
class ResetPasswordServerUnreachableException(override val message: String) : Exception()
