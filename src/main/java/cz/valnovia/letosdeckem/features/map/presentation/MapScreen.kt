/*
 * Draws the map feature: a scaffold with a top bar over a stack of notice banners and a Google Map
 * of locations. MapScreen collects the map view model's state and the main app state and passes
 * both down to ScaffoldContent. ScaffoldContent starts a fetch on first composition and moves the
 * camera to the user once a location arrives. It then picks a loading, error or map view from the
 * mapLocations state. Banners for story end, missing location and lost connection sit above the
 * map, which fills the remaining height.
 */
package cz.valnovia.letosdeckem.features.map.presentation

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.Crossfade
import androidx.compose.animation.EnterTransition
import androidx.compose.animation.fadeOut
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.isSystemInDarkTheme
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.material.Scaffold
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.shadow
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.zIndex
import com.google.accompanist.systemuicontroller.rememberSystemUiController
import com.google.android.gms.maps.model.BitmapDescriptor
import com.google.android.gms.maps.model.CameraPosition
import com.google.android.gms.maps.model.LatLng
import com.google.maps.android.compose.GoogleMap
import com.google.maps.android.compose.MapProperties
import com.google.maps.android.compose.MapUiSettings
import com.google.maps.android.compose.Marker
import com.google.maps.android.compose.MarkerState
import com.google.maps.android.compose.rememberCameraPositionState
import cz.valnovia.letosdeckem.MainScreenState
import cz.valnovia.letosdeckem.MainViewModel
import cz.valnovia.letosdeckem.R
import cz.valnovia.letosdeckem.features.map.presentation.model.MapScreenState
import cz.valnovia.letosdeckem.shared.analytics.AnalyticsService
import cz.valnovia.letosdeckem.shared.core.data.State
import cz.valnovia.letosdeckem.shared.ui.theme.LsdTheme
import cz.valnovia.letosdeckem.shared.ui.theme.BlueDarker
import cz.valnovia.letosdeckem.shared.ui.theme.BluePaper
import cz.valnovia.letosdeckem.shared.ui.views.DefaultLoading
import cz.valnovia.letosdeckem.shared.ui.views.LsdTopAppBar
import cz.valnovia.letosdeckem.shared.ui.views.SecondaryButton

/**
 * Entry composable; it owns no state of its own and only wires the two state streams, the
 * navigation callbacks and analytics into the scaffold.
 */
@Composable
fun MapScreen(
    viewModel: MapViewModel,
    mainViewModel: MainViewModel,
    navigation: MapNavigation,
    analyticsService: AnalyticsService
) {
    val systemUiController = rememberSystemUiController()
    // Runs on every recomposition, not in an effect, so the bar colour follows theme changes;
    // icons are dark only when the system is in light mode.
    systemUiController.setStatusBarColor(color = LsdTheme.colors.bar, darkIcons = !isSystemInDarkTheme())

    // Both streams are read as their current value; any new emission recomposes the whole screen,
    // including the top bar actions that depend on mainState.
    val state = viewModel.screenStateStream.collectAsState().value
    val mainState = mainViewModel.screenStateStream.collectAsState().value
    Scaffold(topBar = { LsdTopAppBar(title = stringResource(id = R.string.map_title),
                                     actions = { MapScreenTopBarActions(mainState = mainState, navigation = navigation) }) },
    ) {
        ScaffoldContent(
            viewModel = viewModel,
            state = state,
            navigation = navigation,
            mainState = mainState,
            analyticsService = analyticsService,
        )
    }
}

@Composable
private fun ScaffoldContent(
    viewModel: MapViewModel,
    state: MapScreenState,
    navigation: MapNavigation,
    mainState: MainScreenState,
    analyticsService: AnalyticsService
) {

    // Keyed on Unit, so this runs once each time the screen enters composition; the loading check
    // keeps a return to the screen during a fetch from starting a second one.
    LaunchedEffect(Unit) {
        if (!state.mapLocations.isLoading) {
            viewModel.fetchData()
        }
    }

    // These four holders are remembered in ScaffoldContent, outside the Crossfade, so they survive
    // switches between loading, error and map views but reset when the screen leaves composition.
    val isMapLoaded = remember { mutableStateOf(false) }
    // Starts visible; closing the disclaimer hides it only until the screen is composed again.
    val isDisclaimerVisible = remember { mutableStateOf(true) }
    val uiSettings = remember { mutableStateOf(MapUiSettings(compassEnabled = true, myLocationButtonEnabled = false)) }
    val properties = remember { mutableStateOf(MapProperties(isMyLocationEnabled = false)) }

    // Fallback camera target at zoom 9, used until a user location is known.
    val centerCzechRepublic = LatLng(50.0476924, 14.4157870)
    val cameraPositionState = rememberCameraPositionState {
        position = CameraPosition.fromLatLngZoom(centerCzechRepublic, 9f)
    }

    // This block runs during composition on every recomposition while the location is Loaded; a
    // Loaded state whose data is null changes nothing.
    if (state.currentLocation is State.Loaded) {
        state.currentLocation.data?.let {
            val latLng = LatLng(it.latitude, it.longitude)
            // Only jump to the user while the camera still shows the default position
            if (cameraPositionState.position == CameraPosition.fromLatLngZoom(centerCzechRepublic, 9f)) {
                // Example: with the camera still at the fallback at zoom 9, a fix at 49.2, 16.6
                // moves it there at zoom 10; later recompositions no longer match the fallback and
                // leave the camera alone, so a user's own panning is never overridden.
                cameraPositionState.position = CameraPosition.fromLatLngZoom(
                    latLng,
                    10f
                )
            }
            // Turns on the my-location layer and button; nothing here turns them off again if the
            // location is later lost.
            properties.value = properties.value.copy(isMyLocationEnabled = true)
            uiSettings.value = uiSettings.value.copy(myLocationButtonEnabled = true)
        }
    }

    // Banners come first, so each one that appears pushes the map down instead of covering it.
    Column(modifier = Modifier.fillMaxSize()) {

        // zIndex 2 draws the banner's shadow above the map below it.
        AnimatedVisibility(
            visible = state.storyEnded,
            modifier = Modifier
                .shadow(elevation = 4.dp)
                .zIndex(2f)
        ) {
            storyEndedContent()
        }

        // Shown whenever no location data is present, whether the location is still loading or was
        // never granted, and the user has not closed it.
        AnimatedVisibility(
            visible = state.currentLocation.data == null && isDisclaimerVisible.value,
            modifier = Modifier
                .shadow(elevation = 4.dp)
                .zIndex(2f)
        ) {
            NoLocationPermissionDisclaimer(navigation = navigation, onCloseClick = { isDisclaimerVisible.value = false })
        }

        // Driven by the main app state rather than the map state, so it reflects connectivity
        // app-wide.
        AnimatedVisibility(
            visible = !mainState.isConnectionAvailable,
            modifier = Modifier
                .shadow(elevation = 4.dp)
                .zIndex(2f)
        ) {
            connectionLostContent()
        }

        // Crossfade animates whenever the mapLocations value changes, e.g. Loading to Loaded or
        // Error to Loading after a retry.
        Crossfade(targetState = state.mapLocations, modifier = Modifier.weight(1f), label = "") { mapData ->
            when (mapData) {
                is State.Loaded -> {
                    // Stacks the map under a loading overlay that hides the map until its tiles
                    // are ready.
                    Box(
                        modifier = Modifier.weight(1f)
                    ) {
                        // The camera state is remembered outside the Crossfade, so a reload that
                        // rebuilds the map keeps the last camera position.
                        GoogleMap(
                            modifier = Modifier.fillMaxSize(),
                            cameraPositionState = cameraPositionState,
                            properties = properties.value,
                            uiSettings = uiSettings.value,
                            onMapLoaded = { isMapLoaded.value = true },
                        ) {
                            // Markers are built from the loaded locations; the analytics service
                            // and navigation are passed on for marker interaction.
                            ScaffoldLocationMarkers(locations = mapData, state = state, analyticsService, navigation = navigation)
                        }

                        // The overlay fades out once the map reports it has loaded.
                        androidx.compose.animation.AnimatedVisibility(
                            visible = !isMapLoaded.value,
                            modifier = Modifier.matchParentSize(),
                            enter = EnterTransition.None,
                            exit = fadeOut()
                        ) {
                            // Matches the Box size through matchParentSize, so the overlay covers
                            // exactly the map area.
                            loadingOverlayContent()
                        }
                    }
                }

                is State.Loading, State.Idle, State.Empty -> {
                    // Idle and Empty are matched as values rather than types and show the same
                    // spinner as Loading, so an empty result never reaches the map.
                    DefaultLoading(modifier = Modifier.fillMaxSize())
                }

                is State.Error -> {
                    // Full-screen error view shown in place of the map.
                    Box(
                        modifier = Modifier
                            .fillMaxSize()
                            .background(BluePaper),
                        contentAlignment = Alignment.Center
                    ) {
                        Column(
                            modifier = Modifier.fillMaxWidth(),
                            horizontalAlignment = Alignment.CenterHorizontally
                        ) {
                            Image(
                                painter = painterResource(id = R.drawable.ic_alert),
                                contentDescription = stringResource(R.string.general_error),
                                contentScale = ContentScale.FillWidth,
                                modifier = Modifier.width(85.dp)
                            )
                            // This message is a literal string, not a string resource like the
                            // rest of the screen's text.
                            Text(
                                text = "Při načítání lokací došlo k chybě",
                                modifier = Modifier
                                    .fillMaxWidth()
                                    .padding(top = 16.dp),
                                textAlign = TextAlign.Center,
                                style = LsdTheme.typography.header39
                            )
                            // Retry calls fetchData directly, without the loading check used on
                            // first composition.
                            SecondaryButton(
                                text = stringResource(R.string.general_try_again),
                                onClick = { viewModel.fetchData() },
                                modifier = Modifier.padding(top = 45.dp)
                            )
                        }
                    }
                }
                else -> {}
            }
        }
    }
}

/**
 * Notice with an alert icon, the permission message, and two text actions; its visibility is owned
 * by the caller through onCloseClick.
 */
@Composable
private fun NoLocationPermissionDisclaimer(navigation: MapNavigation, onCloseClick: () -> Unit) {
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .background(LsdTheme.colors.lightRedSurface)
            .padding(horizontal = 16.dp, vertical = 17.dp),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.CenterVertically,
    ) {
       Image(
           painter = painterResource(id = R.drawable.ic_alert),
           contentDescription = stringResource(R.string.general_error),
           modifier = Modifier
               .padding(horizontal = 5.dp)
               .width(41.dp),
       )

        Column(
            modifier = Modifier
                .fillMaxWidth()
                .padding(start = 10.dp)
        ) {
            Text(
                text = stringResource(id = R.string.map_permission_disclaimer),
                modifier = Modifier.fillMaxWidth(),
                style = LsdTheme.typography.label18.copy(
                    color = LsdTheme.colors.onPaperBlue,
                    lineHeight = 24.sp,
                )
            )

            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(top = 10.dp),
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.Top,
            ) {
                // Hands off to navigation; a permission granted there only shows up here once
                // currentLocation becomes Loaded with data.
                Text(
                    stringResource(R.string.map_to_settings),
                    modifier = Modifier.clickable(role = Role.Button, onClick = { navigation.onGoToSettingsClick() }),
                    style = LsdTheme.typography.label18.copy(color = BlueDarker, lineHeight = 24.sp)
                )

                // Only reports the click; the caller's visibility flag does the hiding.
                Text(
                    stringResource(R.string.general_close),
                    modifier = Modifier.clickable(role = Role.Button, onClick = { onCloseClick() }),
                    style = LsdTheme.typography.label18.copy(color = BlueDarker, lineHeight = 24.sp)
                )
            }
        }
    }
}

/**
 * Thin wrapper around Marker; the Boolean from onClick is passed through, and in the Maps SDK
 * returning true consumes the click so the default camera move and info window are skipped.
 */
@Composable
fun MapMarker(state: MarkerState,
              icon: BitmapDescriptor,
              onClick: () -> Boolean) {
    Marker(state = state, icon = icon, onClick = { onClick() })
}
