/*
 * Wraps the preboarding screen's force-update data in a State, which defaults to State.Idle when
 * not given.
 */
package cz.valnovia.letosdeckem.features.preboarding.presentation.model

import cz.valnovia.letosdeckem.features.preboarding.domain.model.ForceUpdateModel
import cz.valnovia.letosdeckem.shared.core.data.State

data class PreboardingScreenState(
    val forceUpdateData: State<ForceUpdateModel> = State.Idle
)
