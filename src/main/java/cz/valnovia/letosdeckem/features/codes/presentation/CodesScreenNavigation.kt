package cz.valnovia.letosdeckem.features.codes.presentation

/**
 * Navigation actions a caller implements: login, forgotten password, registration, password
 * success and user management.
 */
interface CodesScreenNavigation {
    fun onLoginClick()
    fun onForgottenPasswordClick()
    fun onRegistrationClick()
    fun toPasswordSuccess()
    fun onManageUsersClick()
}
