/*
 * Shows the Google Play in-app review dialog. setActivity must be called before tryShowDialog.
 * tryShowDialog requests review info, and on success launches the review flow on the main thread
 * after an optional delay. On failure it logs a RatingDialogException through Timber.
 */
package cz.valnovia.letosdeckem.utils

import android.app.Activity
import android.content.Context
import android.os.Handler
import android.os.Looper
import com.google.android.play.core.review.ReviewManager
import com.google.android.play.core.review.ReviewManagerFactory
import cz.valnovia.letosdeckem.shared.domain.errors.RatingDialogException
import timber.log.Timber

class RatingHelperImpl(context: Context) : RatingHelper {

    private val manager: ReviewManager = ReviewManagerFactory.create(context)
    private var activity: Activity? = null

    override fun tryShowDialog(delayedFor: Long?) {

        // Copied to a local so the null check holds, and so the delayed launch uses the activity
        // that was set at call time, even if setActivity replaces it later.
        val activity = activity

        Timber.d("Rating: trying to show dialog before activity check")
        // With no activity set, the call does nothing and logs no failure.
        if (activity != null) {
            manager.requestReviewFlow().addOnCompleteListener { request ->
                if (request.isSuccessful) {
                    val reviewInfo = request.result

                    // A null delay becomes 0, so the launch is posted to run as soon as the main
                    // looper reaches it.
                    Handler(Looper.getMainLooper()).postDelayed({
                        val flow = manager.launchReviewFlow(activity, reviewInfo)

                        Timber.d("Rating: trying to show dialog")

                        flow.addOnCompleteListener {
                            Timber.d("Rating: Rating dialog shown")
                        }

                    }, delayedFor ?: 0)

                } else {

                    Timber.d("Rating: showing dialog failed")
                    Timber.e(RatingDialogException("Rating: Rating dialog info get failure"))
                }
            }
        }
    }

    override fun setActivity(activity: Activity) {
        this.activity = activity
    }
}
