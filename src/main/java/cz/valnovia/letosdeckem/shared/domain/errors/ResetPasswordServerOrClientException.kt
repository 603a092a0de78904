package cz.valnovia.letosdeckem.shared.domain.errors

/**
 * Throw exception about problems with reset password.
 *
 * @property message for specific case
 */
class ResetPasswordServerOrClientException(override val message: String) : Exception()
