/*
 * Callbacks that the forgotten-password screen uses to leave it, either going back or moving to
 * login.
 */
package cz.valnovia.letosdeckem.features.user.forgottenpassword.presentation

interface ForgottenPasswordNavigation {
    fun onNavigateBack()
    fun onLoginClick()
}
