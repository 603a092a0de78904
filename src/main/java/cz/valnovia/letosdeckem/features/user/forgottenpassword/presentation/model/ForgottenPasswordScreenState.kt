package cz.valnovia.letosdeckem.features.user.forgottenpassword.presentation.model

import cz.valnovia.letosdeckem.shared.core.data.State

/**
 * Data class for holding states for forgotten password screen
 *
 */
data class ForgottenPasswordScreenState(
    val forgottenPasswordState: State<Boolean> = State.Idle,
    val forgottenPasswordInput: ForgottenPasswordInput = ForgottenPasswordInput(),
)
