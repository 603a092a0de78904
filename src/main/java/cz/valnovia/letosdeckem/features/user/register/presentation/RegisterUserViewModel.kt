/*
 * Runs a registration form: each input change is saved in SavedStateHandle, checked against local
 * rules, and copied into the screen state that the UI observes. Validation results are stored as
 * string resource ids in the error fields of registrationInputs, with null meaning the value
 * passed. checkAvailableNickname asks the use case whether the nickname is free, but only after
 * the local rules pass. registerUser sends the saved values and moves registrationState through
 * Loading to Loaded or Error, and closeErrorDialog sets it back to Idle.
 */
package cz.valnovia.letosdeckem.features.user.register.presentation

import android.util.Patterns
import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.viewModelScope
import cz.valnovia.letosdeckem.R
import cz.valnovia.letosdeckem.features.user.register.domain.model.UserRegisterInputs
import cz.valnovia.letosdeckem.features.user.register.domain.usecase.CheckAvailableNickUseCase
import cz.valnovia.letosdeckem.features.user.register.domain.usecase.RegisterUserUseCase
import cz.valnovia.letosdeckem.features.user.register.presentation.model.RegisterUserScreenState
import cz.valnovia.letosdeckem.shared.core.data.State
import cz.valnovia.letosdeckem.shared.core.presentation.BaseStateViewModel
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Form values live in savedStateHandle, not in fields, so they survive process recreation, while
 * the screen state holds copies for display.
 */
class RegisterUserViewModel(
    private val savedStateHandle: SavedStateHandle,
    private val registerUserUseCase: RegisterUserUseCase,
    private val checkAvailableNickUseCase: CheckAvailableNickUseCase,
) : BaseStateViewModel<RegisterUserScreenState>(RegisterUserScreenState()) {

    /**
     * Reads an empty string when nothing has been saved yet, so the validators see "blank" on a
     * fresh screen.
     */
    private var nickname: String
        get() = savedStateHandle.get<String>(KEY_NICKNAME) ?: ""
        set(value) {
            savedStateHandle[KEY_NICKNAME] = value
        }

    private var password: String
        get() = savedStateHandle.get<String>(KEY_PASSWORD) ?: ""
        set(value) {
            savedStateHandle[KEY_PASSWORD] = value
        }

    private var email: String
        get() = savedStateHandle.get<String>(KEY_EMAIL) ?: ""
        set(value) {
            savedStateHandle[KEY_EMAIL] = value
        }

    /**
     * Defaults to false until the checkbox is first changed.
     */
    private var agreement: Boolean
        get() = savedStateHandle.get<Boolean>(KEY_AGREEMENT) ?: false
        set(value) {
            savedStateHandle[KEY_AGREEMENT] = value
        }

    private var marketingAgreement: Boolean
        get() = savedStateHandle.get<Boolean>(KEY_MARKETING) ?: false
        set(value) {
            savedStateHandle[KEY_MARKETING] = value
        }

    /**
     * The flag is set inside the updateState lambda, so the result depends on that lambda having
     * run before the return.
     */
    private fun validateNickname(): Boolean {
        var valid = true
        updateState { state ->
            state.copy(
                registrationInputs = state.registrationInputs.copy(
                    nicknameError = when {
                        // Blank is checked first, so "   " gets the empty error rather than a
                        // length error, even though its length is 3.
                        nickname.isBlank() -> {
                            valid = false
                            R.string.registration_nickname_error_empty
                        }

                        // Accepted lengths are 2 to 32 inclusive: "a" gets the short error, "ab"
                        // passes, and 33 characters get the long error.
                        nickname.length < 2 -> {
                            valid = false
                            R.string.registration_nickname_error_short
                        }

                        nickname.length > 32 -> {
                            valid = false
                            R.string.registration_nickname_error_long
                        }

                        else -> null
                    }
                )
            )
        }
        return valid
    }

    private fun validatePassword(): Boolean {
        var valid = true
        updateState { state ->
            state.copy(
                registrationInputs = state.registrationInputs.copy(
                    passwordError = when {
                        password.isBlank() -> {
                            valid = false
                            R.string.registration_password_error_empty
                        }

                        // Passwords must be 8 to 32 characters: "abcdefg" (7) is too short and
                        // "abcdefgh" (8) passes.
                        password.length < 8 -> {
                            valid = false
                            R.string.registration_password_error_short
                        }

                        password.length > 32 -> {
                            valid = false
                            R.string.registration_password_error_long
                        }

                        else -> null
                    }
                )
            )
        }
        return valid
    }

    private fun validateEmail(): Boolean {
        var valid = true
        updateState { state ->
            state.copy(
                registrationInputs = state.registrationInputs.copy(
                    emailError = when {
                        email.isBlank() -> {
                            valid = false
                            R.string.registration_email_error_empty
                        }

                        !Patterns.EMAIL_ADDRESS.matcher(email).matches() -> {
                            valid = false
                            R.string.registration_email_error_not_valid
                        }

                        else -> null
                    }
                )
            )
        }
        return valid
    }

    fun checkAvailableNickname() {
        // Skips the remote check while a local error is set. A blank nickname already has the
        // empty error, so it is skipped here too.
        if (nickname.isNotEmpty() && screenState.registrationInputs.nicknameError == null) {
            viewModelScope.launch {
                withContext(Dispatchers.IO) {
                    try {
                        // A false result sets the already-used error and a true result clears it.
                        // This may also replace an error set by onNicknameChange in the meantime.
                        if (!checkAvailableNickUseCase.invoke(nickname)) {
                            updateState { state ->
                                state.copy(
                                    registrationInputs = state.registrationInputs.copy(
                                        nicknameError = R.string.registration_nickname_error_already_used
                                    )
                                )
                            }
                        } else {
                            updateState { state ->
                                state.copy(
                                    registrationInputs = state.registrationInputs.copy(
                                        nicknameError = null
                                    )
                                )
                            }
                        }
                    } catch (_: Exception) {
                    }
                }
            }
        }
    }

    fun onNicknameChange(nickname: String) {
        // The value must be saved before validateNickname runs, because the validator reads it
        // back from savedStateHandle.
        this.nickname = nickname
        validateNickname()
        // The displayed text is updated after validation, so each change gives two state updates:
        // the error first, then the value.
        updateState { state ->
            state.copy(registrationInputs = state.registrationInputs.copy(nickname = nickname))
        }
    }

    fun onPasswordChange(password: String) {
        this.password = password
        validatePassword()
        updateState { state ->
            state.copy(registrationInputs = state.registrationInputs.copy(password = password))
        }
    }

    fun onEmailChange(email: String) {
        this.email = email
        validateEmail()
        updateState { state ->
            state.copy(registrationInputs = state.registrationInputs.copy(email = email))
        }
    }

    /**
     * Agreement checkboxes are not validated here; the values only reach the use case through
     * registerUser.
     */
    fun onAgreementChange(checked: Boolean) {
        agreement = checked
        updateState { state ->
            state.copy(registrationInputs = state.registrationInputs.copy(agreementState = checked))
        }
    }

    fun onMarketingAgreementChange(checked: Boolean) {
        marketingAgreement = checked
        updateState { state ->
            state.copy(registrationInputs = state.registrationInputs.copy(marketingState = checked))
        }
    }

    /**
     * Resetting to Idle clears the Error state that the error dialog is shown for.
     */
    fun closeErrorDialog() {
        updateState { state -> state.copy(registrationState = State.Idle) }
    }

    /**
     * Sends the values held in savedStateHandle at call time, whatever their validation state.
     */
    fun registerUser() {
        viewModelScope.launch {
            withContext(Dispatchers.IO) {
                // Loading is set before the use case is called, so the UI can show progress for
                // the whole request.
                updateState { state -> state.copy(registrationState = State.Loading) }
                try {
                    registerUserUseCase(
                        UserRegisterInputs(
                            login = nickname,
                            password = password,
                            email = email,
                            newsletterAgreement = marketingAgreement,
                            termsAndConditionsAgreement = agreement,
                        )
                    )
                    // Only reached if the use case returns without throwing.
                    updateState { state -> state.copy(registrationState = State.Loaded(true)) }
                } catch (e: Exception) {
                    // The exception itself is kept in Error and stays there until closeErrorDialog
                    // resets the state.
                    updateState { state -> state.copy(registrationState = State.Error(e)) }
                }
            }
        }
    }

    /**
     * Keys for savedStateHandle, one per form property. Changing a key makes values saved under
     * the old key unreadable.
     */
    companion object {
        private const val KEY_NICKNAME = "nickname"
        private const val KEY_PASSWORD = "password"
        private const val KEY_EMAIL = "email"
        private const val KEY_AGREEMENT = "agreement"
        private const val KEY_MARKETING = "marketing"
    }
}
