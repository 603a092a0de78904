/*
 * Drives preboarding screen state from the remote config flow: when created, the view model marks
 * the force-update data as loading, then replaces it with each emitted config, or with an error if
 * the flow fails.
 */
package cz.valnovia.letosdeckem.features.preboarding.presentation

import androidx.lifecycle.viewModelScope
import cz.valnovia.letosdeckem.features.preboarding.domain.usecase.GetRemoteConfigDataUseCase
import cz.valnovia.letosdeckem.features.preboarding.presentation.model.PreboardingScreenState
import cz.valnovia.letosdeckem.shared.core.data.State
import cz.valnovia.letosdeckem.shared.core.presentation.BaseStateViewModel
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.launch

class PreboardingViewModel(
    private val getRemoteConfigDataUseCase: GetRemoteConfigDataUseCase,
) : BaseStateViewModel<PreboardingScreenState>(
    PreboardingScreenState(),
) {
    init {
        viewModelScope.launch {
            updateState { it.copy(forceUpdateData = State.Loading) }
            try {
                // collectLatest drops an unfinished update when a newer config arrives, and a
                // throw from invoking or collecting ends collection in the catch below.
                getRemoteConfigDataUseCase.invoke().collectLatest { remoteConfig ->
                    updateState { it.copy(forceUpdateData = State.Loaded(remoteConfig)) }
                }
            } catch (ex: Exception) {
                updateState { it.copy(forceUpdateData = State.Error(ex)) }
            }
        }
    }
}
