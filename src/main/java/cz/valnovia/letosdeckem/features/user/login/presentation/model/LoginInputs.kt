/*
 * Login form text values, empty by default, with nullable per-field error integers.
 */
package cz.valnovia.letosdeckem.features.user.login.presentation.model

data class LoginInputs(
    val nickname: String = "",
    val password: String = "",
    val nicknameError: Int? = null,
    val passwordError: Int? = null
)
