/*
 * Records a submitted code as an interaction event, sending the code as id and the mode as online
 * or offline from isOnlineMode.
 */
package cz.valnovia.letosdeckem.shared.analytics.events

class CodeSubmittedEvent(
        val code: String,
        val isOnlineMode: Boolean
) : AnalyticsEvent(name = "submit_code", interaction = true) {

    override val customParameters: Map<String, String>
        get() = mapOf(
                "id" to code,
                "mode" to (if (isOnlineMode) "online" else "offline")
        )
}
