/*
 * Drives the contest code screen: it keeps the typed code, validates and submits it, and loads
 * whether the contest is running and which codes the user has. Each remote call runs in
 * viewModelScope on Dispatchers.IO and moves its own part of CodesScreenState from Loading to
 * Loaded or Error. The typed code is kept in SavedStateHandle, so it survives process recreation
 * and is what submitCode sends; codeInput in the state mirrors it for display. Only the contest
 * check starts on creation, so the screen must call fetchData itself.
 */
package cz.valnovia.letosdeckem.features.codes.presentation

import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.viewModelScope
import cz.valnovia.letosdeckem.R
import cz.valnovia.letosdeckem.features.codes.domain.usecase.GetContestIsRunningUseCase
import cz.valnovia.letosdeckem.features.codes.domain.usecase.GetCurrentUserProgressUseCase
import cz.valnovia.letosdeckem.features.codes.domain.usecase.SubmitContestCodeUseCase
import cz.valnovia.letosdeckem.features.codes.presentation.model.CodeInput
import cz.valnovia.letosdeckem.features.codes.presentation.model.CodesScreenState
import cz.valnovia.letosdeckem.shared.core.data.State
import cz.valnovia.letosdeckem.shared.core.presentation.BaseStateViewModel
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import timber.log.Timber

class CodesViewModel(
    private val savedStateHandle: SavedStateHandle,
    private val submitContestCodeUseCase: SubmitContestCodeUseCase,
    private val getCurrentUserProgressUseCase: GetCurrentUserProgressUseCase,
    private val getContestIsRunningUseCase: GetContestIsRunningUseCase,
) : BaseStateViewModel<CodesScreenState>(CodesScreenState()) {

    /**
     * Reads an empty string when nothing is stored under KEY_CODE, so callers never see null.
     */
    private var code: String
        get() = savedStateHandle[KEY_CODE] ?: ""
        set(value) {
            savedStateHandle[KEY_CODE] = value
        }

    companion object {
        private const val KEY_CODE = "code"
    }

    init {
        // A code saved before process recreation is shown again, so what is sent is what is seen.
        updateState { it.copy(codeInput = it.codeInput.copy(code = code)) }
        checkContestRunning()
    }

    /**
     * Returns false and sets codes_insert_code only for a blank code. For example, "  " is blank
     * and gets the error, while "ab" clears any earlier error, including a rejection message.
     */
    private fun validateCodeField(): Boolean {
        var isValid = true
        updateState { state ->
            state.copy(
                codeInput = state.codeInput.copy(
                    codeError = if (code.isBlank()) {
                        isValid = false
                        R.string.codes_insert_code
                    } else null,
                ),
            )
        }
        return isValid
    }

    /**
     * Called on creation and open to repeat calls. A failure keeps the exception in State.Error.
     */
    fun checkContestRunning() {
        viewModelScope.launch {
            withContext(Dispatchers.IO) {
                updateState { it.copy(contestIsRunning = State.Loading) }
                try {
                    val contestIsRunning = getContestIsRunningUseCase()
                    updateState { it.copy(contestIsRunning = State.Loaded(contestIsRunning)) }
                } catch (e: Exception) {
                    updateState { it.copy(contestIsRunning = State.Error(e)) }
                }
            }
        }
    }

    /**
     * Updates only acquiredCodesState, independent of the contest and submit states.
     */
    fun fetchData() {
        viewModelScope.launch {
            withContext(Dispatchers.IO) {
                updateState { it.copy(acquiredCodesState = State.Loading) }
                try {
                    val codes = getCurrentUserProgressUseCase()
                    updateState { it.copy(acquiredCodesState = State.Loaded(codes)) }
                } catch (e: Exception) {
                    updateState { it.copy(acquiredCodesState = State.Error(e)) }
                }
            }
        }
    }

    fun onCodeChange(code: String) {
        // The code is stored first, so validation checks the new value and not the previous one.
        this.code = code
        validateCodeField()
        updateState { state ->
            state.copy(codeInput = state.codeInput.copy(code = code))
        }
    }

    fun submitCode() {
        viewModelScope.launch {
            withContext(Dispatchers.IO) {
                updateState { it.copy(submitCodeState = State.Loading) }
                try {
                    // Sends the saved code, not codeInput. No blank check happens here.
                    val accepted = submitContestCodeUseCase(code)
                    // A false result is shown inline under the input, while an exception goes to
                    // the error state instead.
                    if (accepted) {
                        updateState { it.copy(submitCodeState = State.Loaded(true)) }
                    } else {
                        // Reset to idle and show inline error under the input
                        updateState { it.copy(submitCodeState = State.Idle) }
                        updateState { state ->
                            state.copy(
                                codeInput = state.codeInput.copy(
                                    codeError = R.string.codes_code_rejected,
                                ),
                            )
                        }
                    }
                } catch (e: Exception) {
                    // Any exception becomes State.Error, which closeErrorDialog later resets to
                    // Idle.
                    Timber.e(e)
                    updateState { it.copy(submitCodeState = State.Error(e)) }
                }
            }
        }
    }

    fun clearSubmitState() {
        // Clears the saved code as well, so a recreated process does not restore the submitted
        // code.
        code = ""
        updateState { it.copy(codeInput = CodeInput()) }
        updateState { it.copy(submitCodeState = State.Idle) }
    }

    fun closeErrorDialog() {
        updateState { it.copy(submitCodeState = State.Idle) }
    }
}
