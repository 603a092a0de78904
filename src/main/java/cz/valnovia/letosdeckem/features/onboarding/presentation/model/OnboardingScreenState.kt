package cz.valnovia.letosdeckem.features.onboarding.presentation.model

import cz.valnovia.letosdeckem.shared.core.data.State

/**
 * This is class for capsulate the state of onboarding.
 */
data class OnboardingScreenState(
    val locationFileState: State<Boolean> = State.Idle,
    val totalStickersCount: State<Int> = State.Idle,
    val stickersDownloaded: State<Int> = State.Idle,
    val firstSynchronizationState: State<Boolean> = State.Idle,
)
