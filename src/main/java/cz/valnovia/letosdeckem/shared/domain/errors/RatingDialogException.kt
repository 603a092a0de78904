package cz.valnovia.letosdeckem.shared.domain.errors

/**
 * Throw exception about problems with rating dialog.
 *
 * @property message for specific case
 */
class RatingDialogException(override val message: String) : Exception()
