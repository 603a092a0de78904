package cz.valnovia.letosdeckem.shared.domain.errors

/**
 * Loading the stickers failed.
 *
 * @param message for specific case
 * @param cause the original error
 */
class LoadingStickersException(message: String, cause: Throwable) : Exception(message, cause)
