/*
 * Holds the map screen's state. On creation it loads whether the story has ended and the list of
 * map locations. It also tracks the device position and records which location's detail is open.
 * Every change goes through updateState on the MapScreenState kept by the base class. Device
 * position comes from the last known fix, or from a one-shot location update request when that fix
 * is null. Permission lint is suppressed on the location calls, so the location permission check
 * is left to whoever calls getDeviceLocation.
 */
package cz.valnovia.letosdeckem.features.map.presentation

import android.annotation.SuppressLint
import android.location.Location
import android.os.Looper
import androidx.lifecycle.viewModelScope
import com.google.android.gms.location.FusedLocationProviderClient
import com.google.android.gms.location.LocationCallback
import com.google.android.gms.location.LocationRequest
import com.google.android.gms.location.LocationResult
import com.google.android.gms.location.Priority
import cz.valnovia.letosdeckem.features.map.domain.usecase.CheckIfStoryEndedUseCase
import cz.valnovia.letosdeckem.features.map.domain.usecase.GetAllLocationsUseCase
import cz.valnovia.letosdeckem.features.map.presentation.model.MapScreenState
import cz.valnovia.letosdeckem.shared.core.data.State
import cz.valnovia.letosdeckem.shared.core.presentation.BaseStateViewModel
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.tasks.await
import kotlinx.coroutines.withContext

class MapViewModel(
    private val getAllLocationsUseCase: GetAllLocationsUseCase,
    private val fusedLocationProviderClient: FusedLocationProviderClient,
    private val checkIfStoryEndedUseCase: CheckIfStoryEndedUseCase
) : BaseStateViewModel<MapScreenState>(MapScreenState()) {

    /**
     * fetchData runs once at construction; being public, the screen can call it again to reload.
     */
    init {
        fetchData()
    }

    fun fetchData() {
        // This launch and the locations launch below run concurrently, so storyEnded and
        // mapLocations can be updated in either order.
        viewModelScope.launch {
            withContext(Dispatchers.IO) {
                val isStoryEnded = checkIfStoryEndedUseCase.invoke()
                updateState { state ->
                    state.copy(storyEnded = isStoryEnded)
                }
            }
        }
        // Set synchronously before the load starts, so the screen shows Loading at once, including
        // on a reload that replaces an earlier Error.
        updateState { state ->
            state.copy(mapLocations = State.Loading)
        }
        viewModelScope.launch {
            try {
                withContext(Dispatchers.IO) {
                    val locations = getAllLocationsUseCase.invoke()
                    updateState { state ->
                        state.copy(mapLocations = State.Loaded(locations))
                    }
                }
            } catch (e: Exception) {
                // Any exception from the locations use case replaces Loading with State.Error
                // carrying that exception.
                updateState { state ->
                    state.copy(mapLocations = State.Error(e))
                }
            }
        }
    }

    @SuppressLint("MissingPermission")
    fun getDeviceLocation() {
        viewModelScope.launch {
            try {
                // The fused provider can return null here when it has no cached fix, which is the
                // case the else branch covers.
                val location = fusedLocationProviderClient.lastLocation.await()
                if (location != null) {
                    updateState { state ->
                        state.copy(currentLocation = State.Loaded(location))
                    }
                } else {
                    // try again with fresh location
                    requestNewLocationData()
                }
            } catch (e: Exception) {
                // A failure is published as Loaded(null) rather than Error, so the screen treats
                // it the same as having no position.
                updateState { state ->
                    state.copy(currentLocation = State.Loaded(null))
                }
            }
        }
    }

    @SuppressLint("MissingPermission")
    private fun requestNewLocationData() {
        // Requests fixes every 1000 ms but no faster than every 5000 ms. Because the callback
        // removes itself after the first fix, usually only that first fix is used.
        val locationRequest = LocationRequest.Builder(Priority.PRIORITY_HIGH_ACCURACY, 1000L)
            .setWaitForAccurateLocation(false)
            .setMinUpdateIntervalMillis(5000L)
            .build()

        val locationCallback = object : LocationCallback() {
            override fun onLocationResult(locationResult: LocationResult) {
                // lastLocation is the newest fix in the delivered batch.
                locationResult.lastLocation?.let { location ->
                    updateState { state ->
                        state.copy(currentLocation = State.Loaded(location))
                    }
                    // Stop updates after getting location
                    fusedLocationProviderClient.removeLocationUpdates(this)
                } ?: run {
                    // An empty result publishes Loaded(null) but leaves updates registered, so a
                    // later fix can still replace it.
                    updateState { state ->
                        state.copy(currentLocation = State.Loaded(null))
                    }
                }
            }
        }

        // Results are delivered on the main looper, so updateState is called from the main thread
        // here.
        fusedLocationProviderClient.requestLocationUpdates(
            locationRequest,
            locationCallback,
            Looper.getMainLooper()
        )
    }

    fun closeLocationDetail() {
        // Idle means no location detail is shown.
        updateState { state ->
            state.copy(locationDetail = State.Idle)
        }
    }

    /**
     * The domain Location is fully qualified because android.location.Location is already imported
     * under that name.
     */
    fun openLocationDetail(location: cz.valnovia.letosdeckem.features.map.domain.model.Location) {
        updateState { state ->
            state.copy(locationDetail = State.Loaded(location))
        }
    }
}
