package cz.valnovia.letosdeckem.shared.domain.errors

/**
 * Throw exception about permission not granted.
 *
 * @property message for specific case
 */
class PermissionNotGrantedException(override val message: String) : Exception()
