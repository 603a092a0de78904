/*
 * Keeps the main screen's state in step with two sources. The first is a coroutine started at
 * construction that mirrors the locally stored user. The second is connectivity updates pushed in
 * by the caller, which also switch the DpApi library's offline mode. Onboarding and first-sync
 * flags live apart, in a private shared-preferences file, and never touch the state. Each flag
 * accessor needs a Context and reads false until saved.
 */
package cz.valnovia.letosdeckem

import android.content.Context

import androidx.lifecycle.viewModelScope

import cz.valnovia.decko.api.DpApi
import cz.valnovia.letosdeckem.features.user.data.UserDataLocalDataSource
import cz.valnovia.letosdeckem.shared.core.presentation.BaseStateViewModel
import cz.valnovia.letosdeckem.shared.networking.ConnectivityObserver

import kotlinx.coroutines.launch

class MainViewModel(
    private val userDataLocalDataSource: UserDataLocalDataSource
) : BaseStateViewModel<MainScreenState>(MainScreenState()) {

    init {
        viewModelScope.launch {
            // Collects for as long as viewModelScope lives, so every new user emission replaces
            // userData.
            userDataLocalDataSource.getUser().collect { user ->
                if (user.login.isBlank()) {
                    updateState { state -> state.copy(userData = null) }
                } else {
                    updateState { state -> state.copy(userData = user) }
                }
            }
        }
    }

    fun shouldSkipOnboarding(context: Context): Boolean {
        val prefs = context.getSharedPreferences(ONBOARDING_PREFS_FILE, Context.MODE_PRIVATE)
        return prefs.getBoolean(ONBOARDING_DONE, false)
    }

    /**
     * apply() writes to disk in the background, but the in-memory preferences change at once, so
     * an immediate shouldSkipOnboarding call already sees true.
     */
    fun saveOnBoardingDone(context: Context) {
        context.getSharedPreferences(ONBOARDING_PREFS_FILE, Context.MODE_PRIVATE)
            .edit()
            .putBoolean(ONBOARDING_DONE, true)
            .apply()
    }

    /**
     * Shares the onboarding preferences file, only under its own key, so both flags can be set
     * independently.
     */
    fun saveFirstSynchronizationDone(context: Context) {
        context.getSharedPreferences(ONBOARDING_PREFS_FILE, Context.MODE_PRIVATE)
            .edit()
            .putBoolean(FIRST_SYNC_DONE, true)
            .apply()
    }

    fun isFirstSynchronizationDone(context: Context): Boolean {
        val prefs = context.getSharedPreferences(ONBOARDING_PREFS_FILE, Context.MODE_PRIVATE)
        return prefs.getBoolean(FIRST_SYNC_DONE, false)
    }

    /**
     * Only Available counts as connected. Every other status clears the flag and forces DpApi
     * offline, keeping the UI flag and the library mode in step.
     */
    fun updateConnectionStatus(status: ConnectivityObserver.Status) {
        when (status) {
            ConnectivityObserver.Status.Available -> {
                updateState { state -> state.copy(isConnectionAvailable = true) }
                DpApi.setOfflineMode(false)
            }

            else -> {
                updateState { state -> state.copy(isConnectionAvailable = false) }
                DpApi.setOfflineMode(true)
            }
        }
    }

    companion object {
        private const val FIRST_SYNC_DONE = "first_sync_done"
        private const val ONBOARDING_DONE = "onboarding_done"
        private const val ONBOARDING_PREFS_FILE = "onboarding_prefs"
    }
}
