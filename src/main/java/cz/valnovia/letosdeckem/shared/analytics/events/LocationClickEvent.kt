/*
 * Records viewing a map point as an interaction event, passing the location id under the key id.
 */
package cz.valnovia.letosdeckem.shared.analytics.events

class LocationClickEvent(
        private val locationId: String
) : AnalyticsEvent(name = "view_map_point", interaction = true) {

    override val customParameters: Map<String, String>
        get() = mapOf("id" to locationId )
}
