package cz.valnovia.letosdeckem.features.user.forgottenpassword.presentation.model

import androidx.annotation.StringRes

/**
 * Data class for holding input in forgotten password
 *
 */
data class ForgottenPasswordInput(
    val email: String = "",
    @StringRes val emailError: Int? = null
)
