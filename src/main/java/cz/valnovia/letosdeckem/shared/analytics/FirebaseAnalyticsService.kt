/*
 * Sends analytics to Firebase Analytics. User ids get a "decko_" prefix, event parameters are
 * copied into a Bundle as strings, and view events are logged only when triggered.
 */
package cz.valnovia.letosdeckem.shared.analytics

import android.os.Bundle

import com.google.firebase.analytics.FirebaseAnalytics

import cz.valnovia.letosdeckem.shared.analytics.events.AnalyticsEvent
import cz.valnovia.letosdeckem.shared.analytics.properties.AnalyticsUserProperty

import timber.log.Timber

class FirebaseAnalyticsService(
    private val firebaseAnalytics: FirebaseAnalytics,
) : AnalyticsService {

    override fun setUserId(value: String?) {
        // A non-null id is prefixed, so "42" becomes "decko_42". A null id is passed as null,
        // which clears the user id.
        value?.let {
            firebaseAnalytics.setUserId("decko_$it")
        } ?: firebaseAnalytics.setUserId(null)
    }

    override fun setUserProperty(property: AnalyticsUserProperty) {
        firebaseAnalytics.setUserProperty(property.name, property.value)
    }

    override fun logEvent(event: AnalyticsEvent) {
        val eventName = event.name
        // An event with no parameters is logged with a null Bundle instead of an empty one.
        val parameters = if (event.parameters.isNotEmpty()) {
            Bundle().also { bundle ->
                event.parameters.forEach { (key, value) ->
                    bundle.putString(key, value)
                }
            }
        } else null
        Timber.d("logEvent: eventName = $eventName, parameters = $parameters ($firebaseAnalytics)")
        firebaseAnalytics.logEvent(eventName, parameters)
    }

    override fun logViewEvent(event: AnalyticsEvent, trigger: Boolean) {
        // Untriggered view events are dropped here; only Analytics keeps them for adding
        // parameters to later events.
        if (trigger) logEvent(event)
    }
}
