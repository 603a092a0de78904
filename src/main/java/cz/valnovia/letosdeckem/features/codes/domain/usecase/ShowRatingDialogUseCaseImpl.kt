/*
 * Asks RatingHelper to try showing the rating dialog, and writes a debug log line before each
 * attempt.
 */
package cz.valnovia.letosdeckem.features.codes.domain.usecase

import cz.valnovia.letosdeckem.utils.RatingHelper
import timber.log.Timber

class ShowRatingDialogUseCaseImpl(
    private val ratingHelper: RatingHelper
) : ShowRatingDialogUseCase {

    companion object {
        /**
         * The fixed value of 1000 is handed to tryShowDialog on every call.
         */
        private const val RATING_DELAY_MILLIS = 1000L
    }

    override fun invoke() {
        Timber.d("Rating: Calling tryShowDialog method")
        ratingHelper.tryShowDialog(RATING_DELAY_MILLIS)
    }
}
