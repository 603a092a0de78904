/*
 * Drives the onboarding screen's first synchronization by starting two independent retrying jobs
 * when the view model is created. One job checks for the location file. The other loads the total
 * sticker count and then starts polling the synced count. Both jobs write into the shared
 * OnboardingScreenState through updateState, so each field moves from Loading to Loaded as its job
 * finishes. The polling reads the total from state, so it must start only after that total is
 * stored.
 */
package cz.valnovia.letosdeckem.features.onboarding.presentation

import androidx.lifecycle.viewModelScope
import cz.valnovia.decko.api.DpApi
import cz.valnovia.letosdeckem.features.onboarding.domain.usecase.CheckLocationFileExistsUseCase
import cz.valnovia.letosdeckem.features.onboarding.domain.usecase.GetStickersCountSyncedUseCase
import cz.valnovia.letosdeckem.features.onboarding.domain.usecase.GetStickersCountToBeSyncedUseCase
import cz.valnovia.letosdeckem.features.onboarding.presentation.model.OnboardingScreenState
import cz.valnovia.letosdeckem.shared.core.data.State
import cz.valnovia.letosdeckem.shared.core.presentation.BaseStateViewModel
import cz.valnovia.letosdeckem.shared.domain.errors.SynchronizationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import timber.log.Timber

class OnboardingViewModel(
    private val checkLocationFileExistsUseCase: CheckLocationFileExistsUseCase,
    private val getStickersCountToBeSyncedUseCase: GetStickersCountToBeSyncedUseCase,
    private val getStickersCountSyncedUseCase: GetStickersCountSyncedUseCase,
) : BaseStateViewModel<OnboardingScreenState>(
    OnboardingScreenState()
) {
    init {
        // The location check and the sticker count run as separate coroutines, so a failure in one
        // retries only that block, every ten seconds.
        launchWithInfiniteRetry(
            delayMillis = 10000,
            onError = { e ->
                Timber.e(
                    SynchronizationException(
                        message = "First sync error (location file)",
                        cause = e
                    )
                )
            }
        ) {
            updateState {
                it.copy(locationFileState = State.Loading)
            }

            val result = checkLocationFileExistsUseCase(
                "model", "dat/locations.xml"
            )

            updateState {
                it.copy(locationFileState = State.Loaded(result))
            }
        }

        launchWithInfiniteRetry(
            delayMillis = 10000,
            onError = { e ->
                Timber.e(
                    SynchronizationException(
                        message = "First sync error (stickers)",
                        cause = e
                    )
                )
            }
        ) {
            updateState {
                it.copy(totalStickersCount = State.Loading)
            }

            // The code of the last started contest round is passed on to the synced-count polling
            // below.
            val currentYear = DpApi.Contest.getLastStartedContestRound(false).code

            val stickerCount = getStickersCountToBeSyncedUseCase()

            updateState {
                it.copy(totalStickersCount = State.Loaded(stickerCount))
            }

            // This is called only after totalStickersCount is Loaded, because the polling loop
            // reads that total. It launches its own coroutine, so this block returns at once and a
            // later polling failure does not trigger this retry.
            getSyncedStickersCount(currentYear)
        }
    }

    /**
     * With a total of 120, the loop keeps asking the use case and publishing each result, for
     * example 40, 95, then 120. It sets firstSynchronizationState only when the count reaches 120.
     */
    fun getSyncedStickersCount(code: String) {
        viewModelScope.launch {
            withContext(Dispatchers.IO) {
                try {
                    var syncedStickers = 0

                    // Polls until the synced count reaches the total loaded above; a null total
                    // throws here, which the outer catch turns into a silent stop.
                    while (syncedStickers < screenState.totalStickersCount.data!!) {
                        // A failed count is tried again on the next pass instead of ending polling.
                        syncedStickers = try {
                            getStickersCountSyncedUseCase(code)
                        } catch (e: Exception) {
                            Timber.e(e)
                            // Keeping the previous value leaves the loop condition unchanged, so
                            // the next pass simply asks again.
                            syncedStickers
                        }

                        updateState {
                            it.copy(stickersDownloaded = State.Loaded(syncedStickers))
                        }
                    }

                    // This is reached only when the synced count is at least the total; a total of
                    // zero skips the loop and sets this immediately.
                    updateState { it.copy(firstSynchronizationState = State.Loaded(true)) }
                } catch (e: Exception) {
                    // a failed sync count ends polling silently
                }
            }
        }
    }

    /**
     * Runs block on the IO dispatcher in viewModelScope and stops after the first run that ends
     * without an exception. On each exception it calls onError, waits delayMillis, and then reruns
     * the whole block, so steps done before the failure, such as setting Loading, happen again. It
     * ends when the scope is no longer active.
     */
    private fun launchWithInfiniteRetry(
        delayMillis: Long = 30_000,
        onError: (Throwable) -> Unit = {},
        block: suspend CoroutineScope.() -> Unit
    ) {
        viewModelScope.launch {
            while (isActive) { // retry until success
                try {
                    withContext(Dispatchers.IO) {
                        block()
                    }
                    return@launch // success -> exit
                } catch (e: Exception) {
                    onError(e)
                    delay(delayMillis) // wait before next attempt
                }
            }
        }
    }
}
