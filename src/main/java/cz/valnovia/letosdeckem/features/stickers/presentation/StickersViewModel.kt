/*
 * Holds the stickers screen state and loads its two lists independently. fetchData marks the
 * stickers as loading, reads them once on the IO dispatcher, then starts the photo load. The photo
 * load collects a stream and replaces the photos list on every emission. Each list carries its own
 * Loading, Loaded or Error state, so a failure in one does not change the other.
 */
package cz.valnovia.letosdeckem.features.stickers.presentation

import androidx.lifecycle.viewModelScope
import cz.valnovia.letosdeckem.features.stickers.domain.usecase.GetAllPhotosUseCase
import cz.valnovia.letosdeckem.features.stickers.domain.usecase.GetAllStickersUseCase
import cz.valnovia.letosdeckem.features.stickers.presentation.model.StickersScreenState
import cz.valnovia.letosdeckem.shared.core.data.State
import cz.valnovia.letosdeckem.shared.core.presentation.BaseStateViewModel
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class StickersViewModel(
    private val getAllStickersUseCase: GetAllStickersUseCase,
    private val getAllPhotosUseCase: GetAllPhotosUseCase
) : BaseStateViewModel<StickersScreenState>(StickersScreenState()) {

    var permissionGranted: Boolean = false

    fun fetchData() {
        updateState { state -> state.copy(stickers = State.Loading) }
        viewModelScope.launch {
            withContext(Dispatchers.IO) {
                try {
                    val data = getAllStickersUseCase.invoke()
                    updateState { state -> state.copy(stickers = State.Loaded(data)) }
                } catch (e: Exception) {
                    updateState { state -> state.copy(stickers = State.Error(e)) }
                }
            }
        }
        // Called without waiting for the sticker coroutine, so both loads run at the same time.
        getPhotos()
    }

    fun getPhotos() {
        updateState { state -> state.copy(photos = State.Loading) }
        viewModelScope.launch {
            try {
                // An exception from the stream ends collection and replaces any earlier Loaded
                // list with Error.
                getAllPhotosUseCase.invoke().collect { response ->
                    updateState { state -> state.copy(photos = State.Loaded(response)) }
                }
            } catch (e: Exception) {
                updateState { state -> state.copy(photos = State.Error(e)) }
            }
        }
    }
}
