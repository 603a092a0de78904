/*
 * Connects the observed lifecycle to the synchronization manager. onStart switches it to
 * foreground sync, onStop switches it to background sync, and onResume asks for an immediate sync
 * tagged "RESUMED". Because onStart always comes before onResume, the foreground setup is already
 * in place when that sync is requested.
 */
package cz.valnovia.letosdeckem.utils

import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import cz.valnovia.letosdeckem.shared.dpcore.workers.SynchronizationManager
import cz.valnovia.letosdeckem.shared.remoteconfig.RemoteConfigurationSource
import timber.log.Timber

class ApplicationStateObserver(
    private val synchronizationManager: SynchronizationManager,
    private val remoteConfigurationSource: RemoteConfigurationSource
) : DefaultLifecycleObserver {

    // App in foreground
    override fun onStart(owner: LifecycleOwner) {
        Timber.d("Stav: Application foreground")
        synchronizationManager.setupForegroundSync()
        super.onStart(owner)
    }

    // App in background
    override fun onStop(owner: LifecycleOwner) {
        Timber.d("Stav: Application background")
        synchronizationManager.setupBackgroundSync()
        super.onStop(owner)
    }

    override fun onResume(owner: LifecycleOwner) {
        Timber.d("Stav: Application resumed")

        synchronizationManager.syncNow("RESUMED")

        super.onResume(owner)
    }
}
