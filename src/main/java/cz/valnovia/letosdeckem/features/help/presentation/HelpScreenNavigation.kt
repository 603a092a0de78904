/*
 * Callbacks the help screen raises to navigate or to open external links and phone numbers.
 */
package cz.valnovia.letosdeckem.features.help.presentation

interface HelpScreenNavigation {
    fun onManageUsersClick()
    fun onLoginClick()
    fun onExternalLinkClick(url: String)
    fun onPhoneNumberClick(phoneNumber: String)
}
