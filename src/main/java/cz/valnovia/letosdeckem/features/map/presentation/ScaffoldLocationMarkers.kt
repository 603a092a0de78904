/*
 * Draws one map marker for each location that has GPS coordinates. Each marker's icon depends on
 * the location type, whether the location is active, and whether the story has ended. Tapping a
 * marker first logs a click event with the location id, then passes the location to the navigation
 * handler and returns true.
 */
package cz.valnovia.letosdeckem.features.map.presentation

import androidx.compose.runtime.Composable
import androidx.compose.ui.platform.LocalContext

import com.google.android.gms.maps.model.LatLng
import com.google.maps.android.compose.MarkerState

import cz.valnovia.letosdeckem.R
import cz.valnovia.letosdeckem.features.map.domain.model.Location
import cz.valnovia.letosdeckem.features.map.domain.model.Type
import cz.valnovia.letosdeckem.features.map.presentation.model.MapScreenState
import cz.valnovia.letosdeckem.shared.analytics.AnalyticsService
import cz.valnovia.letosdeckem.shared.analytics.events.LocationClickEvent
import cz.valnovia.letosdeckem.shared.core.data.State
import cz.valnovia.letosdeckem.utils.bitmapDescriptor

@Composable
internal fun ScaffoldLocationMarkers(
    locations: State<List<Location>>,
    state: MapScreenState,
    analyticsService: AnalyticsService,
    navigation: MapNavigation,
) {
    // All four icons are built from drawables on every composition, and each marker below picks
    // one of them.
    val greenEnabled = bitmapDescriptor(LocalContext.current, R.drawable.ic_map_marker_colorless_enabled)
    val redEnabled = bitmapDescriptor(LocalContext.current, R.drawable.ic_map_marker_red_enabled)
    val greenDisabled = bitmapDescriptor(LocalContext.current, R.drawable.ic_map_marker_colorless_disabled)
    val redDisabled = bitmapDescriptor(LocalContext.current, R.drawable.ic_map_marker_red_disabled)
    // Nothing is drawn while locations.data is null, and any location without gps is skipped.
    locations.data?.forEach { location ->
        location.gps?.let {
            MapMarker(
                state = MarkerState(position = LatLng(it.latitude.toDouble(), it.longitude.toDouble())),
                icon = when (location.type) {
                    // For example, an active GREEN location shows greenEnabled. Once storyEnded is
                    // true, it shows greenDisabled whatever its active flag says.
                    Type.GREEN -> {
                        when {
                            state.storyEnded -> greenDisabled
                            location.active -> greenEnabled
                            else -> greenDisabled
                        }
                    }

                    else -> {
                        // Every type other than GREEN uses the red icons under the same rules.
                        when {
                            state.storyEnded -> redDisabled
                            location.active -> redEnabled
                            else -> redDisabled
                        }
                    }
                }!!,
                onClick = {
                    analyticsService.logEvent(
                        LocationClickEvent(
                            locationId = location.id,
                        )
                    )
                    navigation.onLocationClick(location)
                    true
                },
            )
        }
    }
}
