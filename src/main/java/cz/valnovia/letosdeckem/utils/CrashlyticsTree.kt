/*
 * Sends Timber output to Firebase Crashlytics. Every message becomes a Crashlytics log line with a
 * priority letter and tag in front. Throwables are also recorded as non-fatal exceptions, but only
 * at ERROR or WARN priority.
 */
package cz.valnovia.letosdeckem.utils

import android.util.Log
import com.google.firebase.crashlytics.FirebaseCrashlytics
import timber.log.Timber

class CrashlyticsTree(private val crashlytics: FirebaseCrashlytics): Timber.Tree() {
    override fun log(priority: Int, tag: String?, message: String, t: Throwable?) {
        // A null tag leaves the tag part empty, e.g. a warning "x" with no tag is logged as "W/:
        // x".
        crashlytics.log("${getPriorityString(priority)}/${tag.orEmpty()}: $message")

        if (ALLOWED_EXCEPTION_PRIORITIES.contains(priority) && t != null) {
            crashlytics.recordException(t)
        }
    }

    /**
     * VERBOSE and any unknown priority value both map to "V".
     */
    private fun getPriorityString(priority : Int) =
        when (priority) {
            Log.ASSERT -> "A"
            Log.ERROR -> "E"
            Log.WARN -> "W"
            Log.INFO -> "I"
            Log.DEBUG -> "D"
            else -> "V"
        }

    companion object {
        private val ALLOWED_EXCEPTION_PRIORITIES = listOf(Log.ERROR, Log.WARN)
    }
}
