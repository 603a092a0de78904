/*
 * Interaction event for a login, sent with only the common parameters.
 */
package cz.valnovia.letosdeckem.shared.analytics.events

class UserLoginEvent : AnalyticsEvent(name = "login", interaction = true)
