/*
 * Drives a forgotten-password screen: the typed e-mail is kept in the SavedStateHandle, validated
 * into an error string resource on the screen state, and sent to the reset use case, whose outcome
 * becomes a loading, loaded or error state. Every screen change goes through updateState from the
 * base class, and each change copies the current state instead of replacing it.
 * sendResetPasswordEmail reads the same stored address that onEmailChange writes.
 */
package cz.valnovia.letosdeckem.features.user.forgottenpassword.presentation

import android.util.Patterns
import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.viewModelScope
import cz.valnovia.decko.common.exception.ServerOrClientErrorException
import cz.valnovia.decko.common.exception.ServerUnreachableException
import cz.valnovia.letosdeckem.R
import cz.valnovia.letosdeckem.features.user.forgottenpassword.domain.usecase.SendResetPasswordEmailUseCase
import cz.valnovia.letosdeckem.features.user.forgottenpassword.presentation.model.ForgottenPasswordScreenState
import cz.valnovia.letosdeckem.shared.core.data.State
import cz.valnovia.letosdeckem.shared.core.presentation.BaseStateViewModel
import cz.valnovia.letosdeckem.shared.domain.errors.ResetPasswordEmailException
import cz.valnovia.letosdeckem.shared.domain.errors.ResetPasswordServerOrClientException
import cz.valnovia.letosdeckem.shared.domain.errors.ResetPasswordServerUnreachableException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class ForgottenPasswordViewModel(
    private val savedStateHandle: SavedStateHandle,
    private val sendResetPasswordEmailUseCase: SendResetPasswordEmailUseCase,
) : BaseStateViewModel<ForgottenPasswordScreenState>(
    initialState = ForgottenPasswordScreenState(),
) {
    companion object {
        private const val KEY_EMAIL = "email"
    }

    /**
     * Backed by the SavedStateHandle, so the typed address survives process recreation; reading it
     * yields an empty string when nothing was stored.
     */
    private var email: String
        get() = savedStateHandle.get<String>(KEY_EMAIL).orEmpty()
        set(value) {
            savedStateHandle[KEY_EMAIL] = value
        }

    /**
     * Writes the matching error resource, or null when the address is valid, into the input state
     * and reports validity through the captured flag; blank input is checked first, so "   " gets
     * the empty-address message rather than the not-valid one.
     */
    private fun validateEmail(): Boolean {
        var result = true
        updateState { state ->
            val forgottenPasswordInput = state.forgottenPasswordInput
            state.copy(
                forgottenPasswordInput = forgottenPasswordInput.copy(
                    emailError = when {
                        email.isBlank() -> {
                            result = false
                            R.string.registration_email_error_empty
                        }

                        !Patterns.EMAIL_ADDRESS.matcher(email).matches() -> {
                            result = false
                            R.string.registration_email_error_not_valid
                        }

                        else -> {
                            null
                        }
                    }
                )
            )
        }

        return result
    }

    /**
     * The address is stored before validation because validateEmail reads the stored property, not
     * the parameter or the screen state.
     */
    fun onEmailChange(email: String) {
        this.email = email
        validateEmail()

        updateState { currentState ->
            currentState.copy(
                forgottenPasswordInput = currentState.forgottenPasswordInput.copy(
                    email = email
                )
            )
        }
    }

    /**
     * Returning the request state to Idle dismisses an error dialog and lets a later send start
     * from a neutral state.
     */
    fun closeErrorDialog() = updateState { currentState ->
        currentState.copy(
            forgottenPasswordState = State.Idle,
        )
    }

    fun sendResetPasswordEmail() {
        viewModelScope.launch {
            // The whole block, including the state updates, runs on the IO dispatcher.
            withContext(Dispatchers.IO) {
                updateState { currentState -> currentState.copy(forgottenPasswordState = State.Loading) }

                try {
                    val result = sendResetPasswordEmailUseCase(email)
                    // A false result is turned into a ResetPasswordEmailException, so the screen
                    // shows an Error state instead of treating it as success.
                    if (result) {
                        updateState { currentState -> currentState.copy(forgottenPasswordState = State.Loaded(true)) }
                    } else {
                        updateState { currentState ->
                            currentState.copy(
                                forgottenPasswordState = State.Error(
                                    ResetPasswordEmailException("Reset password e-mail was not sent.")
                                )
                            )
                        }
                    }
                } catch (e: ServerUnreachableException) {
                    // Network failures are rewrapped in reset-password-specific types that keep
                    // only the message; a null message becomes an empty string.
                    updateState { currentState ->
                        currentState.copy(
                            forgottenPasswordState = State.Error(
                                ResetPasswordServerUnreachableException(e.message.orEmpty())
                            )
                        )
                    }
                } catch (e: ServerOrClientErrorException) {
                    updateState { currentState ->
                        currentState.copy(
                            forgottenPasswordState = State.Error(
                                ResetPasswordServerOrClientException(e.message.orEmpty())
                            )
                        )
                    }
                } catch (e: Exception) {
                    // This handler comes after the two specific catches, so they take precedence,
                    // and any other exception is passed into the Error state unwrapped.
                    updateState { currentState -> currentState.copy(forgottenPasswordState = State.Error(e)) }
                }
            }
        }
    }
}
