package cz.valnovia.letosdeckem.features.user.login.domain.model

/**
 * Data class for user login inputs
 *
 * @param login email for logging in
 * @param password password for logging in
 */
data class UserLoginInputs(
    val login: String,
    val password: String
)
