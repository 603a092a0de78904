/*
 * Wires the codes feature into Koin: one shared ContestRepository, use cases built fresh per
 * injection, and the two screen view models. Each get() resolves its argument by the type of the
 * parameter it fills, so every requested type must be bound in this module or another loaded
 * module, or creation fails at runtime.
 */
package cz.valnovia.letosdeckem.features.codes.di

import androidx.lifecycle.SavedStateHandle
import cz.valnovia.letosdeckem.features.codes.data.ContestRepositoryImpl
import cz.valnovia.letosdeckem.features.codes.domain.ContestRepository
import cz.valnovia.letosdeckem.features.codes.domain.usecase.GetContestIsRunningUseCase
import cz.valnovia.letosdeckem.features.codes.domain.usecase.GetContestIsRunningUseCaseImpl
import cz.valnovia.letosdeckem.features.codes.domain.usecase.GetCurrentUserProgressUseCase
import cz.valnovia.letosdeckem.features.codes.domain.usecase.GetCurrentUserProgressUseCaseImpl
import cz.valnovia.letosdeckem.features.codes.domain.usecase.ShowRatingDialogUseCase
import cz.valnovia.letosdeckem.features.codes.domain.usecase.ShowRatingDialogUseCaseImpl
import cz.valnovia.letosdeckem.features.codes.domain.usecase.SubmitContestCodeUseCase
import cz.valnovia.letosdeckem.features.codes.domain.usecase.SubmitContestCodeUseCaseImpl
import cz.valnovia.letosdeckem.features.codes.presentation.CodesViewModel
import cz.valnovia.letosdeckem.features.codes.successcode.domain.usecase.GetProgressDataUseCase
import cz.valnovia.letosdeckem.features.codes.successcode.domain.usecase.GetProgressDataUseCaseImpl
import cz.valnovia.letosdeckem.features.codes.successcode.presentation.CodeSuccessViewModel
import org.koin.androidx.viewmodel.dsl.viewModel
import org.koin.dsl.module

val codesModule = module {
    // single keeps one instance for the life of the Koin container, so every consumer gets the
    // same repository object.
    single<ContestRepository> { ContestRepositoryImpl() }
    // factory builds a new use-case object on every injection, so no instance is shared between
    // callers.
    factory<SubmitContestCodeUseCase> { SubmitContestCodeUseCaseImpl(get()) }
    factory<GetCurrentUserProgressUseCase> { GetCurrentUserProgressUseCaseImpl(get()) }
    factory<GetProgressDataUseCase> { GetProgressDataUseCaseImpl(get()) }
    factory<GetContestIsRunningUseCase> { GetContestIsRunningUseCaseImpl(get()) }
    factory<ShowRatingDialogUseCase> { ShowRatingDialogUseCaseImpl(get()) }
    // The SavedStateHandle comes from the view model's creation extras.
    viewModel<CodesViewModel> {
        // Named arguments tie each get() to one parameter, which is still resolved by that
        // parameter's type.
        CodesViewModel(
            savedStateHandle = get<SavedStateHandle>(),
            submitContestCodeUseCase = get(),
            getCurrentUserProgressUseCase = get(),
            getContestIsRunningUseCase = get(),
        )
    }
    // Both positional arguments are resolved by the type of the constructor parameter each fills.
    viewModel<CodeSuccessViewModel> { CodeSuccessViewModel(get(), get()) }

}
