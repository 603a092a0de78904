package cz.valnovia.letosdeckem.features.user.login.presentation

/**
 * Navigation for login user screen - navigation to other screens from this screen
 *
 */
interface LoginUserScreenNavigation {

    /**
     * Each callback fires on a user click; the host decides the destination.
     */
    fun onCloseClick()
    fun onForgottenPasswordClick()
    fun onRegisterClick()
}
