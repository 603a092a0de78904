package cz.valnovia.letosdeckem.shared.core.presentation

import androidx.lifecycle.ViewModel
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow

/**
 * Base view model which has observable stream of UI State and allows update it
 */
abstract class BaseStateViewModel<ScreenState>(initialState: ScreenState) : ViewModel() {

    private val _screenStateStream = MutableStateFlow(initialState)

    /** Observable stream of UI State */
    val screenStateStream: StateFlow<ScreenState>
        get() = _screenStateStream

    /** Current UI State */
    val screenState
        get() = _screenStateStream.value!!

    /**
     * The updater gets the current state and its result replaces it. StateFlow emits nothing when
     * the new state equals the old one.
     */
    fun updateState(updater: (ScreenState) -> ScreenState) {
        _screenStateStream.value = updater(screenState)
    }
}
