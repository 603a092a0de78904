/*
 * Base for every analytics event: each subclass supplies a name and its own parameters, and
 * parameters merges these with common ones, which are the interaction flag plus any view
 * parameters added later.
 */
package cz.valnovia.letosdeckem.shared.analytics.events

sealed class AnalyticsEvent(
        val name: String,
        interaction: Boolean,
) {
    protected open val customParameters: Map<String, String> = emptyMap()

    private var commonParameters: Map<String, String> = mapOf(
            "interaction" to interaction.toString()
    )

    /**
     * Common entries come second in the merge, so they replace a custom entry that uses the same
     * key.
     */
    open val parameters: Map<String, String>
        get() = customParameters + commonParameters

    /**
     * Each call adds to what earlier calls added, and a repeated key takes the newer value, even
     * interaction.
     */
    fun enhanceWithViewParameters(viewParameters: Map<String, String>) {
        commonParameters = commonParameters + viewParameters
    }
}
