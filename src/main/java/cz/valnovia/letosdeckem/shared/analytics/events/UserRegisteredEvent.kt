/*
 * Interaction event for a completed sign-up, sent with only the common parameters.
 */
package cz.valnovia.letosdeckem.shared.analytics.events

class UserRegisteredEvent : AnalyticsEvent(name = "sign_up", interaction = true)
