/*
 * Checks that app state saved by AppStatePersister outlives the backend config that wrote it. With
 * the real persister, user 7 is added and made current. A config whose persister refuses to save
 * is then installed and the user is removed, so the removal exists only in memory. Installing the
 * real persister again, this time with true, must bring back the saved state: pepa in the user
 * list and 7 as current id.
 */
package cz.valnovia.letosdeckem.shared.dpcore

import android.content.Context
import androidx.test.core.app.ApplicationProvider
import cz.valnovia.decko.api.AppState
import cz.valnovia.decko.api.BackendConfig
import cz.valnovia.decko.api.DpApi
import cz.valnovia.decko.api.Gender
import cz.valnovia.decko.user.UserProfile
import org.junit.Assert.assertEquals
import org.lukhnos.nnio.file.Paths
import java.util.LinkedList
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class AppStatePersisterTest {

    /**
     * Every config differs only in its persister; each also gets a new, empty notifications queue
     * and the app files directory as the sync store path.
     */
    private fun config(persister: BackendConfig.AppStatePersister) =
        BackendConfig.builder().appStatePersister(persister).guiNotificationsQueue(LinkedList())
            .syncLocalStorePath(Paths.get(ApplicationProvider.getApplicationContext<Context>().filesDir.absolutePath)).build()

    @Test
    fun appStateIsKeptAcrossNewBackendConfig() {
        val context = ApplicationProvider.getApplicationContext<Context>()
        DpApi.setBackendConfig(config(AppStatePersister(context)), false)
        // The true argument goes with the final check that 7 is the current user id.
        DpApi.call { AppState.current().usersRegister.addUserProfile(UserProfile(7L, "pepa", "Pepa", Gender.male), true) }

        // The state changes in memory only: this persister refuses to save.
        DpApi.setBackendConfig(config(object : BackendConfig.AppStatePersister {
            override fun save(value: String?) = false
            override fun load(): String? = null
            override fun loadHashCodes(sourceCode: String?, tag: Int): String? = null
            override fun saveHashCodes(sourceCode: String?, tag: Int, value: String?) = false
        }), false)
        DpApi.call { AppState.current().usersRegister.removeUserProfile(7L) }
        // The empty list shows the removal took effect in memory under the config that saves
        // nothing.
        assertTrue(DpApi.Users.getUserContextList().isEmpty())

        // Only this call passes true, and only after it is the saved state expected back in place
        // of the in-memory one.
        DpApi.setBackendConfig(config(AppStatePersister(context)), true)
        val users = DpApi.Users.getUserContextList()
        assertEquals(listOf("pepa"), users.map { it.userProfile.login })
        assertEquals(7L, DpApi.call { AppState.current().usersRegister.currentUserId })
    }
}
