/*
 * Callbacks the registration screen uses to leave itself or open links.
 */
package cz.valnovia.letosdeckem.features.user.register.presentation

interface RegisterUserScreenNavigation {
    fun onNavigateBack()

    fun onExternalUrlClick(url: String)

    fun onNavigateAfterSuccessfulRegistration()
}
