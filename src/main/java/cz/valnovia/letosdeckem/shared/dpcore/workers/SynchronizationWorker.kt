/*
 * Runs one synchronization pass for WorkManager. doWork reads the reason from input data, requires
 * a validated internet network, and then calls DpApi.tick("synchronize"). It returns retry when
 * there is no network or when any exception is thrown. After success, if the session is anonymous,
 * the locally stored user is deleted.
 */
package cz.valnovia.letosdeckem.shared.dpcore.workers

import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkCapabilities

import androidx.work.CoroutineWorker
import androidx.work.WorkerParameters

import cz.valnovia.decko.api.DpApi
import cz.valnovia.letosdeckem.features.user.data.UserDataLocalDataSource
import cz.valnovia.letosdeckem.shared.domain.errors.SynchronizationException

import org.koin.core.component.KoinComponent
import org.koin.core.component.inject

import timber.log.Timber

class SynchronizationWorker(private val context: Context, private val workerParams: WorkerParameters) :
    CoroutineWorker(context, workerParams), KoinComponent {
    private val userLocalDataSource by inject<UserDataLocalDataSource>()

    /**
     * Fetched once when the worker is built and reused for each network check.
     */
    private val connectivityManager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager

    private fun isNetworkConnected(): Boolean {
        // With no active network, the capabilities come back null and the check fails.
        val activeNetwork = connectivityManager.getNetworkCapabilities(connectivityManager.activeNetwork)
        return isNetworkCapabilitiesValid(activeNetwork)
    }

    override suspend fun doWork(): Result {
        // This is null if the request carried no reason; it is only used in log text.
        val syncReason = inputData.getString(SynchronizationManager.WORKER_TYPE_KEY)

        Timber.d("syncWorker: Syncing on $syncReason")

        if (!isNetworkConnected()) {
            Timber.d("syncWorker: No internet, will try again")
            // Retry lets WorkManager reschedule this run with its backoff policy.
            return Result.retry()
        }

        try {
            DpApi.tick("synchronize")
        } catch (e: Exception) {
            Timber.d("syncWorker: Sync failed ${e.message}")
            Timber.e(
                SynchronizationException(
                    "Synchronization ($syncReason) failed: ${e.message}",
                    e
                )
            )

            return Result.retry()
        }

        // The anonymous check runs only after a successful tick, so a failed sync never deletes
        // the user.
        if (DpApi.call { DpApi.getCallContext().currentAppState.session.isAnonymous }) {
            userLocalDataSource.deleteUser()
        }

        Timber.d("syncWorker: Sync success ($syncReason)")

        return Result.success()
    }

    /**
     * The network needs both INTERNET and VALIDATED plus one of four transports. For example, a
     * network with only Bluetooth transport returns false.
     */
    private fun isNetworkCapabilitiesValid(capabilities: NetworkCapabilities?): Boolean = when {
        capabilities == null -> false
        !capabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET) -> false
        !capabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED) -> false
        capabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI) -> true
        capabilities.hasTransport(NetworkCapabilities.TRANSPORT_VPN) -> true
        capabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR) -> true
        capabilities.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET) -> true
        else -> false
    }
}
