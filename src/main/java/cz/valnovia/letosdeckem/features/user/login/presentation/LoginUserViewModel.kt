/*
 * Keeps the login form's nickname and password in a SavedStateHandle, copies them into the screen
 * state with per-field error message resources, and runs the login use case. Each change handler
 * stores the value, validates it, then copies it into loginInputs. loginUser moves loginState
 * through Loading to Loaded(true) or Error, and closeErrorDialog returns it to Idle.
 */
package cz.valnovia.letosdeckem.features.user.login.presentation

import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.viewModelScope
import cz.valnovia.letosdeckem.R
import cz.valnovia.letosdeckem.features.user.login.domain.model.UserLoginInputs
import cz.valnovia.letosdeckem.features.user.login.domain.usecase.LoginUserUseCase
import cz.valnovia.letosdeckem.features.user.login.presentation.model.LoginUserScreenState
import cz.valnovia.letosdeckem.shared.core.data.State
import cz.valnovia.letosdeckem.shared.core.presentation.BaseStateViewModel
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * ViewModel for Login User screen using Android SavedStateHandle for state persistence.
 * Validates inputs and manages login operation with error handling.
 * Inputs are persisted across configuration changes and process death.
 */
class LoginUserViewModel(
        private val savedStateHandle: SavedStateHandle,
        private val loginUserUseCase: LoginUserUseCase
) : BaseStateViewModel<LoginUserScreenState>(LoginUserScreenState()) {

    /**
     * Backed by the SavedStateHandle rather than a field; reads fall back to an empty string when
     * the key was never set, so validation then sees a blank value.
     */
    private var nickname: String
        get() = savedStateHandle.get<String>(KEY_NICKNAME) ?: ""
        set(value) = savedStateHandle.set(KEY_NICKNAME, value)

    private var password: String
        get() = savedStateHandle.get<String>(KEY_PASSWORD) ?: ""
        set(value) = savedStateHandle.set(KEY_PASSWORD, value)

    companion object {
        // Keys under which both inputs are saved; renaming them drops values saved under the old
        // keys.
        private const val KEY_NICKNAME = "nickname"
        private const val KEY_PASSWORD = "password"
    }

    /**
     * Validates nickname field.
     * @return true if nickname is valid, false otherwise
     */
    private fun validateNickname(): Boolean {
        var isValid = true
        updateState {
            val nicknameError: Int? = when {
                // Blank is checked before length, so "  " gets the empty error, "a" gets the
                // too-short error, and "ab" passes with the error cleared to null.
                nickname.isBlank() -> {
                    isValid = false
                    R.string.registration_nickname_error_empty
                }
                nickname.length < 2 -> {
                    isValid = false
                    R.string.registration_nickname_error_short
                }
                else -> null
            }

            it.copy(loginInputs = it.loginInputs.copy(nicknameError = nicknameError))
        }
        return isValid
    }

    /**
     * Validates password field.
     * @return true if password is valid, false otherwise
     */
    private fun validatePassword(): Boolean {
        var isValid = true
        updateState {
            val passwordError: Int? = when {
                // Whitespace-only passwords count as empty; no length rule applies here.
                password.isBlank() -> {
                    isValid = false
                    R.string.registration_password_error_empty
                }
                else -> null
            }

            it.copy(loginInputs = it.loginInputs.copy(passwordError = passwordError))
        }
        return isValid
    }

    /**
     * Updates nickname input and validates.
     */
    fun onNicknameChange(nickname: String) {
        // Stored before validating because validateNickname reads the stored property, not the
        // parameter; reversing the order would check the previous value.
        this.nickname = nickname
        validateNickname()
        updateState { it.copy(loginInputs = it.loginInputs.copy(nickname = nickname)) }
    }

    /**
     * Updates password input and validates.
     */
    fun onPasswordChange(password: String) {
        this.password = password
        validatePassword()
        updateState { it.copy(loginInputs = it.loginInputs.copy(password = password)) }
    }

    /**
     * Performs login operation.
     */
    fun loginUser() {
        viewModelScope.launch {
            withContext(Dispatchers.IO) {
                // Set before the use case runs; Loaded(true) follows only if the call returns
                // without throwing, and any Exception becomes Error carrying it.
                updateState { it.copy(loginState = State.Loading) }

                try {
                    // Built from the saved values, not from loginInputs in the screen state.
                    val userLoginInputs = UserLoginInputs(
                        login = nickname,
                        password = password
                    )

                    loginUserUseCase(userLoginInputs)

                    updateState { it.copy(loginState = State.Loaded(true)) }
                } catch (e: Exception) {
                    updateState { it.copy(loginState = State.Error(e)) }
                }
            }
        }
    }

    /**
     * Closes error dialog.
     */
    fun closeErrorDialog() {
        // Resets loginState to Idle whatever it held, which also discards a Loaded result.
        updateState { it.copy(loginState = State.Idle) }
    }
}
