/*
 * Receives each foreground sync alarm broadcast and passes it to the Koin-injected
 * SynchronizationManager, ignoring the context and intent it is given.
 */
package cz.valnovia.letosdeckem.shared.dpcore.workers

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent

import org.koin.core.component.KoinComponent
import org.koin.core.component.inject

class SynchronizationReceiver : BroadcastReceiver(), KoinComponent {
    private val synchronizationManager: SynchronizationManager by inject()

    override fun onReceive(context: Context?, intent: Intent?) {
        synchronizationManager.onReceive()
    }
}
