package cz.valnovia.letosdeckem.shared.remoteconfig

import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings
import cz.valnovia.letosdeckem.features.preboarding.domain.model.ForceUpdateModel
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.runBlocking

class RemoteConfigurationSourceImpl : RemoteConfigurationSource {
    private val mFirebaseRemoteConfig: FirebaseRemoteConfig
    override val remoteConfigFlow: MutableSharedFlow<ForceUpdateModel>

    init {
        mFirebaseRemoteConfig = FirebaseRemoteConfig.getInstance()
        // No replay: only collectors subscribed at emit time receive a model, and emit suspends
        // until they take it.
        remoteConfigFlow = MutableSharedFlow()

        // Fetches within 60 seconds of the last one reuse cached values instead of hitting the
        // server.
        val configSettings = FirebaseRemoteConfigSettings.Builder()
            .setMinimumFetchIntervalInSeconds(60)
            .build()

        mFirebaseRemoteConfig.setConfigSettingsAsync(configSettings)
        runBlocking {
            remoteConfigFlow.emit(resolveRemoteConfig())
        }
    }

    override fun makeFetch() {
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

    private fun minimalVersion(): Int =
        mFirebaseRemoteConfig.getLong("MinimalVersion").toInt()

    private fun seasonRunning(): Boolean =
        mFirebaseRemoteConfig.getBoolean("IsSeasonRunning")
}
