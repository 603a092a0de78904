/*
 * Common contract for analytics backends: user identity, user properties, plain events, and view
 * events carrying a trigger flag.
 */
package cz.valnovia.letosdeckem.shared.analytics

import cz.valnovia.letosdeckem.shared.analytics.events.AnalyticsEvent
import cz.valnovia.letosdeckem.shared.analytics.properties.AnalyticsUserProperty

interface AnalyticsService {
    fun setUserId(value: String?)
    fun setUserProperty(property: AnalyticsUserProperty)
    fun logEvent(event: AnalyticsEvent)
    fun logViewEvent(event: AnalyticsEvent, trigger: Boolean)
}
