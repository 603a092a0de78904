/*
 * Callbacks the map screen calls on user actions, so the hosting fragment decides whether each one
 * navigates in-app, opens settings, a browser, maps or email.
 */
package cz.valnovia.letosdeckem.features.map.presentation

import cz.valnovia.letosdeckem.features.map.domain.model.Location

interface MapNavigation {
    fun onManageUsersClick()

    fun onGoToSettingsClick()

    fun onLoginClick()

    fun locationOnNavigateClick(navigationLatLng: String)

    fun locationOnInsertCodeClick()

    fun locationOnWebsiteClick(url: String)

    fun locationOnReportIssueClick(locationId: String)

    fun onLocationClick(location: Location)
}
