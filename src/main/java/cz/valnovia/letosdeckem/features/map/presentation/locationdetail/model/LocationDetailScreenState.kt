/*
 * Immutable location-detail screen state; it starts with no location, story not ended and contest
 * running.
 */
package cz.valnovia.letosdeckem.features.map.presentation.locationdetail.model

import cz.valnovia.letosdeckem.features.map.domain.model.Location

data class LocationDetailScreenState(
    val location: Location? = null,
    val storyEnded: Boolean = false,
    val contestIsRunning: Boolean = true,
)
