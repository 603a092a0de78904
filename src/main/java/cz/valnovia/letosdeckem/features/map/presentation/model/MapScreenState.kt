/*
 * Immutable map screen state whose three loadable parts each start as State.Idle, with the
 * story-ended flag false.
 */
package cz.valnovia.letosdeckem.features.map.presentation.model

import cz.valnovia.letosdeckem.features.map.domain.model.Location
import cz.valnovia.letosdeckem.shared.core.data.State

data class MapScreenState(
    val mapLocations: State<List<Location>> = State.Idle,
    val currentLocation: State<android.location.Location?> = State.Idle,
    val locationDetail: State<Location?> = State.Idle,
    val storyEnded: Boolean = false
)
