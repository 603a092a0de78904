/*
 * Interaction event for a click on the navigate button, with no custom parameters.
 */
package cz.valnovia.letosdeckem.shared.analytics.events

class StartNavigationClickEvent : AnalyticsEvent(name = "click_button_navigate", interaction = true)
