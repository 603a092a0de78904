/*
 * Carries a minimal version number and a season-running flag from remote config.
 */
package cz.valnovia.letosdeckem.features.preboarding.domain.model

data class ForceUpdateModel(
    val minimalVersion: Int,
    val isSeasonRunning: Boolean
)
