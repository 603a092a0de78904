package cz.valnovia.letosdeckem.shared.domain.errors

/**
 * Manipulating the image failed.
 *
 * @param message for specific case
 * @param cause the original error
 */
class ManipulatingImageException(message: String, cause: Throwable) : Exception(message, cause)
