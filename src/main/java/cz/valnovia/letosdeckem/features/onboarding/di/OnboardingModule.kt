/*
 * Wires the onboarding feature into Koin: three use cases built over FileRepository, and the
 * onboarding view model. The use cases are factories, so each injection gets a new instance.
 */
package cz.valnovia.letosdeckem.features.onboarding.di

import cz.valnovia.letosdeckem.features.onboarding.domain.usecase.CheckLocationFileExistsUseCase
import cz.valnovia.letosdeckem.features.onboarding.domain.usecase.CheckLocationFileExistsUseCaseImpl
import cz.valnovia.letosdeckem.features.onboarding.domain.usecase.GetStickersCountSyncedUseCase
import cz.valnovia.letosdeckem.features.onboarding.domain.usecase.GetStickersCountSyncedUseCaseImpl
import cz.valnovia.letosdeckem.features.onboarding.domain.usecase.GetStickersCountToBeSyncedUseCase
import cz.valnovia.letosdeckem.features.onboarding.domain.usecase.GetStickersCountToBeSyncedUseCaseImpl
import cz.valnovia.letosdeckem.features.onboarding.presentation.OnboardingViewModel
import cz.valnovia.letosdeckem.shared.data.FileRepository
import org.koin.androidx.viewmodel.dsl.viewModel
import org.koin.dsl.module

val onboardingModule = module {
    // FileRepository is not defined here, so another loaded module must provide it or resolution
    // fails at runtime.
    factory<CheckLocationFileExistsUseCase> { CheckLocationFileExistsUseCaseImpl(get<FileRepository>()) }
    factory<GetStickersCountToBeSyncedUseCase> { GetStickersCountToBeSyncedUseCaseImpl(get<FileRepository>()) }
    factory<GetStickersCountSyncedUseCase> { GetStickersCountSyncedUseCaseImpl(get<FileRepository>()) }

    // Koin infers each get() from the constructor parameter types.
    viewModel { OnboardingViewModel(get(), get(), get()) }
}
