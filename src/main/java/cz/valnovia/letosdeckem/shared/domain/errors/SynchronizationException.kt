package cz.valnovia.letosdeckem.shared.domain.errors

/**
 * Synchronization with the backend failed.
 *
 * @param message for specific case
 * @param cause the original error
 */
class SynchronizationException(message: String, cause: Throwable) : Exception(message, cause)
