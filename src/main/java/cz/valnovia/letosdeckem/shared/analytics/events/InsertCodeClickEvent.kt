/*
 * Interaction event for a click on the submit-code button, with no custom parameters.
 */
package cz.valnovia.letosdeckem.shared.analytics.events

class InsertCodeClickEvent : AnalyticsEvent(name = "click_button_submit_code", interaction =true)
