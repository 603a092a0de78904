/*
 * Loads progress data once, when the view model is created, and exposes it to the success screen
 * as loading, loaded or error state. Requests to show the rating dialog are forwarded to a
 * separate use case.
 */
package cz.valnovia.letosdeckem.features.codes.successcode.presentation

import androidx.lifecycle.viewModelScope

import cz.valnovia.letosdeckem.features.codes.domain.usecase.ShowRatingDialogUseCase
import cz.valnovia.letosdeckem.features.codes.successcode.domain.usecase.GetProgressDataUseCase
import cz.valnovia.letosdeckem.features.codes.successcode.presentation.model.CodeSuccessScreenState
import cz.valnovia.letosdeckem.shared.core.data.State
import cz.valnovia.letosdeckem.shared.core.presentation.BaseStateViewModel

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

import timber.log.Timber

class CodeSuccessViewModel(
    private val getProgressDataUseCase: GetProgressDataUseCase,
    private val showRatingDialogUseCase: ShowRatingDialogUseCase,
) : BaseStateViewModel<CodeSuccessScreenState>(CodeSuccessScreenState()) {

    init {
        viewModelScope.launch {
            // The whole block, including each state update, runs on the IO dispatcher, so
            // updateState is called off the main thread.
            withContext(Dispatchers.IO) {
                updateState { it.copy(progress = State.Loading) }
                // Any Exception, not only IOException, is stored as an error state rather than
                // escaping the coroutine.
                try {
                    val data = getProgressDataUseCase.invoke()
                    updateState {
                        it.copy(progress = State.Loaded(data))
                    }
                } catch (e: Exception) {
                    updateState {
                        it.copy(progress = State.Error(e))
                    }
                }
            }
        }
    }

    /**
     * Logs the request, then delegates to the rating use case without changing screen state.
     */
    fun showRatingDialog() {
        Timber.d("Rating: Requst to show dialog")
        showRatingDialogUseCase()
    }

}
