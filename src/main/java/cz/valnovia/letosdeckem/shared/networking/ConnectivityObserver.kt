package cz.valnovia.letosdeckem.shared.networking

import kotlinx.coroutines.flow.Flow

/**
 * Reports whether the device can reach the network.
 */
interface ConnectivityObserver {

    fun observe(): Flow<Status>

    enum class Status { Available, Unavailable, Losing, Lost }
}
