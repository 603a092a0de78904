package cz.valnovia.letosdeckem.shared.domain.errors

/**
 * Throw exception about problems with reset password email.
 *
 * @property message for specific case
 */
class ResetPasswordEmailException(override val message: String) : Exception()
