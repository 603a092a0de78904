/*
 * Callbacks the location detail screen uses to ask its host for navigation or outside-app actions.
 */
package cz.valnovia.letosdeckem.features.map.presentation.locationdetail

interface LocationDetailNavigation {
    fun onNavigateBackClick()
    fun onNavigateClick(navigationLatLng: String)
    fun onInsertCodeClick()
    fun onWebsiteClick(url: String)
    fun onReportIssueClick(locationId: String)
    fun onManageUsersClick()
    fun onLoginClick()
}
