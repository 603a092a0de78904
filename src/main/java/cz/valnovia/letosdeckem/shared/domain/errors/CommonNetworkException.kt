package cz.valnovia.letosdeckem.shared.domain.errors

/**
 * Throw exception about problems with network connection.
 *
 * @property message for specific case
 */
class CommonNetworkException(override val message: String) : Exception()
