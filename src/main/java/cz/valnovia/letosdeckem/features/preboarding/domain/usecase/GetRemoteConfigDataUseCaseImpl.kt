/*
 * Serves the use case by passing through the remote configuration source's flow without mapping or
 * filtering.
 */
package cz.valnovia.letosdeckem.features.preboarding.domain.usecase

import cz.valnovia.letosdeckem.features.preboarding.domain.model.ForceUpdateModel
import cz.valnovia.letosdeckem.shared.remoteconfig.RemoteConfigurationSource
import kotlinx.coroutines.flow.Flow

class GetRemoteConfigDataUseCaseImpl(
    private val remoteConfigurationSource: RemoteConfigurationSource,
) : GetRemoteConfigDataUseCase {
    /**
     * Nothing is awaited here; suspend only matches the interface.
     */
    override suspend operator fun invoke(): Flow<ForceUpdateModel> = remoteConfigurationSource.remoteConfigFlow
}
