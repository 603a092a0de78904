/*
 * Pairs the login request's progress, Idle at start, with the current form inputs, so one copy()
 * can update either.
 */
package cz.valnovia.letosdeckem.features.user.login.presentation.model

import cz.valnovia.letosdeckem.shared.core.data.State

data class LoginUserScreenState(
    val loginState: State<Boolean> = State.Idle,
    val loginInputs: LoginInputs = LoginInputs()
)
