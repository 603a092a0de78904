/*
 * Forwards each analytics call to every wrapped service in list order. It remembers the latest
 * view event so that its parameters are merged into later ordinary events.
 */
package cz.valnovia.letosdeckem.shared.analytics

import cz.valnovia.letosdeckem.shared.analytics.events.AnalyticsEvent
import cz.valnovia.letosdeckem.shared.analytics.properties.AnalyticsUserProperty

class Analytics(
    private val analyticsServices: List<AnalyticsService>,
) : AnalyticsService {

    private var lastViewEvent: AnalyticsEvent? = null

    override fun setUserId(value: String?) {
        analyticsServices.forEach { it.setUserId(value) }
    }

    override fun setUserProperty(property: AnalyticsUserProperty) {
        analyticsServices.forEach { it.setUserProperty(property) }
    }

    override fun logEvent(event: AnalyticsEvent) {
        // Events logged before any view event go out unchanged. After one, that view's parameters
        // are added through enhanceWithViewParameters.
        lastViewEvent?.parameters?.let {
            event.enhanceWithViewParameters(it)
        }
        analyticsServices.forEach { it.logEvent(event) }
    }

    override fun logViewEvent(event: AnalyticsEvent, trigger: Boolean) {
        // The view is stored even when trigger is false, so later events still receive its
        // parameters.
        lastViewEvent = event
        if (trigger) analyticsServices.forEach { it.logEvent(event) }
    }
}
