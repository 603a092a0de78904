package cz.valnovia.letosdeckem.shared.analytics.properties

/**
 * A property of the user for the analytics.
 */
open class AnalyticsUserProperty(val name: String, val value: String?)
