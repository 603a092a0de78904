/*
 * Builds ForceUpdateModel values from Firebase Remote Config and publishes them on a replaying
 * shared flow. Construction emits one model from the values active at that moment. After that,
 * each makeFetch call emits again once its fetch-and-activate task completes.
 */
package cz.valnovia.letosdeckem.shared.remoteconfig

import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings
import cz.valnovia.letosdeckem.features.preboarding.domain.model.ForceUpdateModel
import kotlinx.coroutines.channels.BufferOverflow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.runBlocking

class RemoteConfigurationSourceImpl : RemoteConfigurationSource {
    private val mFirebaseRemoteConfig: FirebaseRemoteConfig
    override val remoteConfigFlow: MutableSharedFlow<ForceUpdateModel>

    init {
        mFirebaseRemoteConfig = FirebaseRemoteConfig.getInstance()
        // The latest model is replayed to collectors that subscribe later, and emit never
        // suspends (an older model not yet collected is dropped), so emitting on the main thread
        // cannot wait for a collector on that thread.
        remoteConfigFlow = MutableSharedFlow(replay = 1, onBufferOverflow = BufferOverflow.DROP_OLDEST)

        // Fetches made within 60 seconds of the previous one are served from cached values instead
        // of contacting the server.
        val configSettings = FirebaseRemoteConfigSettings.Builder()
            .setMinimumFetchIntervalInSeconds(60)
            .build()

        mFirebaseRemoteConfig.setConfigSettingsAsync(configSettings)
        runBlocking {
            remoteConfigFlow.emit(resolveRemoteConfig())
        }
    }

    override fun makeFetch() {
        // The listener runs whether the task succeeds or fails, so a failed fetch re-emits the
        // values that were already active.
        mFirebaseRemoteConfig.fetchAndActivate()
            .addOnCompleteListener {
                runBlocking {
                    emitRemoteConfig()
                }
            }
    }

    private suspend fun emitRemoteConfig() {
        remoteConfigFlow.emit(resolveRemoteConfig())
    }

    private fun resolveRemoteConfig(): ForceUpdateModel =
        ForceUpdateModel(
            minimalVersion(),
            seasonRunning(),
        )

    /**
     * A missing key reads as 0, and toInt keeps only the low 32 bits of the Long.
     */
    private fun minimalVersion(): Int =
        mFirebaseRemoteConfig.getLong("MinimalVersion").toInt()

    private fun seasonRunning(): Boolean =
        mFirebaseRemoteConfig.getBoolean("IsSeasonRunning")
}
