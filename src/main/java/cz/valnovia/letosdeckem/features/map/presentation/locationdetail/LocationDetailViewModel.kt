/*
 * Holds the detail screen's state. The location passed in is stored when the view model is
 * created, while a coroutine fetches whether the story has ended and whether the contest is
 * running. Each flag is written to the state as soon as its own use case returns.
 */
package cz.valnovia.letosdeckem.features.map.presentation.locationdetail

import androidx.lifecycle.viewModelScope

import cz.valnovia.letosdeckem.features.codes.domain.usecase.GetContestIsRunningUseCase
import cz.valnovia.letosdeckem.features.map.domain.model.Location
import cz.valnovia.letosdeckem.features.map.domain.usecase.CheckIfStoryEndedUseCase
import cz.valnovia.letosdeckem.features.map.presentation.locationdetail.model.LocationDetailScreenState
import cz.valnovia.letosdeckem.shared.core.presentation.BaseStateViewModel

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

internal class LocationDetailViewModel(
    location: Location,
    private val checkIfStoryEndedUseCase: CheckIfStoryEndedUseCase,
    private val getContestIsRunningUseCase: GetContestIsRunningUseCase,
) : BaseStateViewModel<LocationDetailScreenState>(LocationDetailScreenState()) {
    init {
        // The two use cases run one after the other on the IO dispatcher, so contestIsRunning
        // keeps its initial value until the story check has finished.
        viewModelScope.launch {
            withContext(Dispatchers.IO) {
                val storyEnded = checkIfStoryEndedUseCase.invoke()
                updateState {
                    it.copy(storyEnded = storyEnded)
                }

                val contestIsRunning = getContestIsRunningUseCase()
                updateState {
                    it.copy(contestIsRunning = contestIsRunning)
                }
            }
        }

        // This runs as soon as launch returns, without waiting for either use case, so the screen
        // can show the location before the two flags are set.
        updateState {
            it.copy(location = location)
        }
    }
}
