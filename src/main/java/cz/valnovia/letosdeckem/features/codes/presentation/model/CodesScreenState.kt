/*
 * Immutable state of the codes screen: the code input, plus states for submitting a code, the
 * acquired-code list and whether the contest runs, all starting Idle.
 */
package cz.valnovia.letosdeckem.features.codes.presentation.model

import cz.valnovia.letosdeckem.features.codes.domain.model.ContestCode
import cz.valnovia.letosdeckem.shared.core.data.State

data class CodesScreenState(
    val codeInput: CodeInput = CodeInput(),
    val submitCodeState: State<Boolean> = State.Idle,
    val acquiredCodesState: State<List<ContestCode>?> = State.Idle,
    val contestIsRunning: State<Boolean> = State.Idle,
)
