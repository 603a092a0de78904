/*
 * Turns the default-network callbacks into a cold Flow of ConnectivityObserver.Status. Each
 * collector registers its own callback, receives the current state first and then one status per
 * callback event, and unregisters when collection stops. distinctUntilChanged drops repeats, such
 * as Available from the initial check followed by Available from registration.
 */
package cz.valnovia.letosdeckem.shared.networking

import android.content.Context
import android.net.ConnectivityManager
import android.net.Network
import kotlinx.coroutines.channels.awaitClose
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.callbackFlow
import kotlinx.coroutines.flow.distinctUntilChanged

/**
 * Follows the default network through the ConnectivityManager's callback.
 */
class NetworkConnectivityObserver(context: Context) : ConnectivityObserver {

    private val connectivityManager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager

    /**
     * The system calls the callback on its own thread, so trySend is used. If the callbackFlow
     * buffer is full, that status is dropped instead of blocking.
     */
    override fun observe(): Flow<ConnectivityObserver.Status> = callbackFlow {
        val callback = object : ConnectivityManager.NetworkCallback() {
            override fun onAvailable(network: Network) {
                trySend(ConnectivityObserver.Status.Available)
            }

            override fun onLosing(network: Network, maxMsToLive: Int) {
                trySend(ConnectivityObserver.Status.Losing)
            }

            override fun onLost(network: Network) {
                trySend(ConnectivityObserver.Status.Lost)
            }

            override fun onUnavailable() {
                trySend(ConnectivityObserver.Status.Unavailable)
            }
        }
        // The current state first, as a default network callback reports it on registering.
        trySend(if (connectivityManager.activeNetwork != null) ConnectivityObserver.Status.Available else ConnectivityObserver.Status.Unavailable)
        connectivityManager.registerDefaultNetworkCallback(callback)
        // callbackFlow fails if its block returns, so awaitClose keeps it open until the collector
        // cancels.
        awaitClose { connectivityManager.unregisterNetworkCallback(callback) }
    }.distinctUntilChanged()
}
