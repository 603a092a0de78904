/*
 * Contract for local user storage: getUser streams the stored user, and the suspend methods save,
 * rename or clear it.
 */
package cz.valnovia.letosdeckem.features.user.data

import cz.valnovia.letosdeckem.features.user.domain.model.User
import kotlinx.coroutines.flow.Flow

interface UserDataLocalDataSource {
    fun getUser(): Flow<User>

    suspend fun saveUser(userData: User)
    suspend fun updateUserName(userName: String)
    suspend fun deleteUser()
}
