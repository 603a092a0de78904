package cz.valnovia.letosdeckem.shared.domain.errors

/**
 * Throw exception about problems with registration form.
 *
 * @property message for specific case
 */
class RegistrationFormException(override val message: String) : Exception()
