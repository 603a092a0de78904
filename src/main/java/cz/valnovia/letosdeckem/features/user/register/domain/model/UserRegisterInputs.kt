/*
 * Holds the values the registration form hands to the repository when signing up.
 */
package cz.valnovia.letosdeckem.features.user.register.domain.model

data class UserRegisterInputs(
    val login: String,
    val password: String,
    val email: String,
    val newsletterAgreement: Boolean,
    val termsAndConditionsAgreement: Boolean,
)
