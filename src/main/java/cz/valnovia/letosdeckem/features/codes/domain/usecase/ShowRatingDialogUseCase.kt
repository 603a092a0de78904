/*
 * Contract for a non-suspending request to show the rating dialog.
 */
package cz.valnovia.letosdeckem.features.codes.domain.usecase

interface ShowRatingDialogUseCase {
    operator fun invoke()
}
