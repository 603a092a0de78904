/*
 * State of the registration screen: progress of the registration call, starting idle, plus the
 * current form inputs.
 */
package cz.valnovia.letosdeckem.features.user.register.presentation.model

import cz.valnovia.letosdeckem.shared.core.data.State

data class RegisterUserScreenState(
    val registrationState: State<Boolean> = State.Idle,
    val registrationInputs: RegistrationInputs = RegistrationInputs()
)
