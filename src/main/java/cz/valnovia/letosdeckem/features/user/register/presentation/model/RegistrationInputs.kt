/*
 * Registration form values, empty or unchecked by default, with a nullable Int error for each text
 * field that starts as null.
 */
package cz.valnovia.letosdeckem.features.user.register.presentation.model

data class RegistrationInputs(
    val nickname: String = "",
    val password: String = "",
    val email: String = "",
    val agreementState: Boolean = false,
    val marketingState: Boolean = false,
    val nicknameError: Int? = null,
    val passwordError: Int? = null,
    val emailError: Int? = null
)
