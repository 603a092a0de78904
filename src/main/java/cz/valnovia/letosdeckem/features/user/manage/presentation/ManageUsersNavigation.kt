/*
 * Callbacks the users screen raises; the fragment supplies the implementation.
 */
package cz.valnovia.letosdeckem.features.user.manage.presentation

interface ManageUsersNavigation {
    fun onNavigateBack()
    fun onAddUserClick()
    fun onEditClick()
}
