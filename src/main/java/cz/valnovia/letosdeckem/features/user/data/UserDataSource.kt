/*
 * Keeps the user's id and login in a Preferences DataStore file named user_data and streams them
 * back as a User. Writes go through edit, which applies each change as one transaction, and the
 * getUser flow emits again after every write.
 */
package cz.valnovia.letosdeckem.features.user.data

import android.content.Context
import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.edit
import androidx.datastore.preferences.core.emptyPreferences
import androidx.datastore.preferences.core.longPreferencesKey
import androidx.datastore.preferences.core.stringPreferencesKey
import androidx.datastore.preferences.preferencesDataStore
import cz.valnovia.letosdeckem.features.user.domain.model.User
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.map
import java.io.IOException

class UserDataSource(private val context: Context): UserDataLocalDataSource {
    private val Context.dataStore: DataStore<Preferences> by preferencesDataStore(name = "user_data")

    private val keyId = longPreferencesKey("id")
    private val keyLogin = stringPreferencesKey("login")

    override fun getUser(): Flow<User> {
        return context.dataStore.data
            .catch{
                // An IOException while reading yields empty preferences, so the user comes out
                // with id 0 and an empty login; any other error is rethrown.
                if (it is IOException) {
                    emit (emptyPreferences())
                } else {
                    throw it
                }
            }
            .map { preferences ->
                User(
                    id = preferences[keyId] ?: 0,
                    login = preferences[keyLogin] ?: "",
                )
            }

    }

    override suspend fun saveUser(userData: User) {
        context.dataStore.edit {
            it[keyId] = userData.id
            it[keyLogin] = userData.login
        }
    }

    override suspend fun updateUserName(userName: String) {
        context.dataStore.edit {
            // Only the login changes; the stored id stays as it was.
            it[keyLogin] = userName
        }
    }

    override suspend fun deleteUser() {
        context.dataStore.edit {
            // Removes both keys, so getUser then emits a User with id 0 and an empty login.
            it.clear()
        }
    }
}
