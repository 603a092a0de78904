/*
 * Reports a screen view, sending the screen's title, not the enum name, under page_title.
 */
package cz.valnovia.letosdeckem.shared.analytics.events

class ScreenViewEvent(
    val screenType: ScreenType
) : AnalyticsEvent(name = "other_view", interaction = true) {

    override val customParameters: Map<String, String>
        get() = mapOf("page_title" to screenType.title)
}
