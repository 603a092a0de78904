/*
 * Backs a screen that lists the stored users, switches the active one and logs one out. Each
 * action is tracked in its own State field of ManageUsersScreenState: allUsers, switchUserState
 * and logoutUserState. Each action first sets its field to Loading, then runs its use case inside
 * a viewModelScope coroutine on the IO dispatcher. A successful switch or logout calls getAllUsers
 * again, so the list field also goes back through Loading. The close and clear methods return a
 * field to Idle.
 */
package cz.valnovia.letosdeckem.features.user.manage.presentation

import androidx.lifecycle.viewModelScope
import cz.valnovia.letosdeckem.features.user.domain.model.User
import cz.valnovia.letosdeckem.features.user.manage.domain.usecase.GetAllUsersUseCase
import cz.valnovia.letosdeckem.features.user.manage.domain.usecase.LogoutUserUseCase
import cz.valnovia.letosdeckem.features.user.manage.domain.usecase.SwitchUserUseCase
import cz.valnovia.letosdeckem.features.user.manage.presentation.model.ManageUsersScreenState
import cz.valnovia.letosdeckem.shared.core.data.State
import cz.valnovia.letosdeckem.shared.core.presentation.BaseStateViewModel
import cz.valnovia.letosdeckem.shared.domain.errors.LogoutUserException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class ManageUsersViewModel(
    private val getAllUsersUseCase: GetAllUsersUseCase,
    private val switchUserUseCase: SwitchUserUseCase,
    private val logoutUserUseCase: LogoutUserUseCase,
) : BaseStateViewModel<ManageUsersScreenState>(ManageUsersScreenState()) {

    fun getAllUsers() {
        // This is set before the launch, so the screen shows loading at once, even before the use
        // case starts.
        updateState { it.copy(allUsers = State.Loading) }
        
        viewModelScope.launch {
            withContext(Dispatchers.IO) {
                try {
                    val userProfiles = getAllUsersUseCase()
                    // The use case runs on IO, and the loaded list is published from the Main
                    // dispatcher.
                    withContext(Dispatchers.Main) {
                        updateState { it.copy(allUsers = State.Loaded(userProfiles)) }
                    }
                } catch (e: Exception) {
                    // Any exception from the use case is kept inside the Error state so the screen
                    // can show it.
                    updateState { it.copy(allUsers = State.Error(e)) }
                }
            }
        }
    }

    fun switchUser(user: User) {
        updateState { it.copy(switchUserState = State.Loading) }
        
        viewModelScope.launch {
            withContext(Dispatchers.IO) {
                try {
                    // If this throws, the list refresh and Loaded(true) are skipped, and the
                    // exception ends up in switchUserState.
                    switchUserUseCase(user)
                    
                    // Refresh the list
                    getAllUsers()
                    
                    // getAllUsers only launches its own coroutine and returns. So the switch can
                    // already read Loaded(true) while allUsers is still Loading.
                    updateState { it.copy(switchUserState = State.Loaded(true)) }
                } catch (e: Exception) {
                    updateState { it.copy(switchUserState = State.Error(e)) }
                }
            }
        }
    }

    fun logoutUser(id: Long) {
        updateState { it.copy(logoutUserState = State.Loading) }

        viewModelScope.launch {
            withContext(Dispatchers.IO) {
                try {
                    // The use case returns a Boolean; false is handled below like a failure.
                    val success = logoutUserUseCase(id)
                    
                    if (success) {
                        // Refresh the list
                        getAllUsers()
                        
                        updateState { it.copy(logoutUserState = State.Loaded(true)) }
                    } else {
                        // A false result and a thrown exception both surface as the same
                        // LogoutUserException. The screen cannot tell them apart, and the
                        // caught exception is not passed on.
                        updateState { it.copy(logoutUserState = State.Error(LogoutUserException("Logout failed."))) }
                    }
                } catch (e: Exception) {
                    updateState { it.copy(logoutUserState = State.Error(LogoutUserException("Logout failed."))) }
                }
            }
        }
    }

    fun closeErrorDialog() {
        // This resets only the switch state; a logout error is dismissed through
        // closeLogoutErrorDialog.
        updateState { it.copy(switchUserState = State.Idle) }
    }

    fun closeLogoutErrorDialog() {
        updateState { it.copy(logoutUserState = State.Idle) }
    }

    /**
     * This does the same reset as closeLogoutErrorDialog, returning logoutUserState to Idle, for
     * example after the screen has handled a successful logout.
     */
    fun clearLogoutState() {
        updateState { it.copy(logoutUserState = State.Idle) }
    }
}
