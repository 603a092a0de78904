/*
 * Immutable state of the main screen: the signed-in user and the connectivity flag.
 */
package cz.valnovia.letosdeckem

import cz.valnovia.letosdeckem.features.user.domain.model.User

data class MainScreenState(
    val userData: User? = null,
    val isConnectionAvailable: Boolean = false,
)
