/*
 * Loads the stickers once, when the view model is created, and exposes the outcome in the stickers
 * field of StickersScreenState. That field moves from Loading to either Loaded or Error. The work
 * runs in viewModelScope, so it is cancelled together with the view model.
 */
package cz.valnovia.letosdeckem.features.photoeditor.presentation

import androidx.lifecycle.viewModelScope
import cz.valnovia.letosdeckem.features.stickers.domain.usecase.GetAllStickersUseCase
import cz.valnovia.letosdeckem.features.stickers.presentation.model.StickersScreenState
import cz.valnovia.letosdeckem.shared.core.data.State
import cz.valnovia.letosdeckem.shared.core.presentation.BaseStateViewModel
import cz.valnovia.letosdeckem.shared.domain.errors.LoadingStickersException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import timber.log.Timber

class StickerPickerViewModel(
    private val getAllStickersUseCase: GetAllStickersUseCase
) : BaseStateViewModel<StickersScreenState>(initialState = StickersScreenState()) {

    init {
        viewModelScope.launch {
            updateState { it.copy(stickers = State.Loading) }

            try {
                // The use case runs on the IO dispatcher to keep the main thread free, and the
                // Loaded update is issued from that context too.
                withContext(Dispatchers.IO) {
                    getAllStickersUseCase().let { stickers ->
                        updateState { state -> state.copy(stickers = State.Loaded(data = stickers)) }
                    }
                }
            } catch (e: Exception) {
                // Wraps the original exception as the cause so the log keeps its stack trace,
                // while the screen state keeps the raw exception.
                Timber.e(LoadingStickersException("Loading stickers error: ${e.message}", e))
                updateState { state -> state.copy(stickers = State.Error(error = e)) }
            }
        }
    }
}
