/*
 * Holds the loading states for the user list and for the switch and logout actions; each defaults
 * to State.Idle.
 */
package cz.valnovia.letosdeckem.features.user.manage.presentation.model

import cz.valnovia.letosdeckem.features.user.domain.model.User
import cz.valnovia.letosdeckem.shared.core.data.State

data class ManageUsersScreenState(
    val allUsers : State<List<User>> = State.Idle,
    val switchUserState : State<Boolean> = State.Idle,
    val logoutUserState : State<Boolean> = State.Idle
)
