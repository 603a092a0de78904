/*
 * Holds the success screen's progress load state, which starts idle before any progress is
 * requested.
 */
package cz.valnovia.letosdeckem.features.codes.successcode.presentation.model

import cz.valnovia.letosdeckem.features.codes.successcode.domain.model.ProgressData
import cz.valnovia.letosdeckem.shared.core.data.State

data class CodeSuccessScreenState(
    val progress: State<ProgressData> = State.Idle
)
