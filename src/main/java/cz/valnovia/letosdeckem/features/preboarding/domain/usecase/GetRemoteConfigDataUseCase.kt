/*
 * Declares a suspending, invokable contract that yields a flow of force-update models.
 */
package cz.valnovia.letosdeckem.features.preboarding.domain.usecase

import cz.valnovia.letosdeckem.features.preboarding.domain.model.ForceUpdateModel
import kotlinx.coroutines.flow.Flow

interface GetRemoteConfigDataUseCase {
    suspend operator fun invoke(): Flow<ForceUpdateModel>
}
