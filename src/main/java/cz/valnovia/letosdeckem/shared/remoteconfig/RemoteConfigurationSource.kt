/*
 * Contract for a source that publishes ForceUpdateModel values through a shared flow and starts
 * fetches.
 */
package cz.valnovia.letosdeckem.shared.remoteconfig

import cz.valnovia.letosdeckem.features.preboarding.domain.model.ForceUpdateModel
import kotlinx.coroutines.flow.MutableSharedFlow

interface RemoteConfigurationSource {
    val remoteConfigFlow: MutableSharedFlow<ForceUpdateModel>

    fun makeFetch()
}
