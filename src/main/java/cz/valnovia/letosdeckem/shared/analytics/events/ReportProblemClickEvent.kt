/*
 * Interaction event for a click on the report-problem button, with no custom parameters.
 */
package cz.valnovia.letosdeckem.shared.analytics.events

class ReportProblemClickEvent : AnalyticsEvent(name = "click_button_report_problem", interaction = true)
