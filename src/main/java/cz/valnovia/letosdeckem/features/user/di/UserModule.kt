/*
 * Wires the user feature into Koin: one shared user repository, use cases built on top of it, and
 * the view models that take those use cases. Requests flow from a view model to a use case and on
 * to the repository. The repository is assembled from the local data source, the analytics service
 * and the synchronization manager. Those three are not declared here, so they must come from
 * another loaded module.
 */
package cz.valnovia.letosdeckem.features.user.di

import androidx.lifecycle.SavedStateHandle
import cz.valnovia.letosdeckem.features.user.data.UserDataLocalDataSource
import cz.valnovia.letosdeckem.features.user.data.UserRepositoryImpl
import cz.valnovia.letosdeckem.features.user.domain.UserRepository
import cz.valnovia.letosdeckem.features.user.forgottenpassword.domain.usecase.SendResetPasswordEmailUseCase
import cz.valnovia.letosdeckem.features.user.forgottenpassword.domain.usecase.SendResetPasswordEmailUseCaseImpl
import cz.valnovia.letosdeckem.features.user.forgottenpassword.presentation.ForgottenPasswordViewModel
import cz.valnovia.letosdeckem.features.user.login.domain.usecase.LoginUserUseCase
import cz.valnovia.letosdeckem.features.user.login.domain.usecase.LoginUserUseCaseImpl
import cz.valnovia.letosdeckem.features.user.login.presentation.LoginUserViewModel
import cz.valnovia.letosdeckem.features.user.manage.domain.usecase.GetAllUsersUseCase
import cz.valnovia.letosdeckem.features.user.manage.domain.usecase.GetAllUsersUseCaseImpl
import cz.valnovia.letosdeckem.features.user.manage.domain.usecase.LogoutUserUseCase
import cz.valnovia.letosdeckem.features.user.manage.domain.usecase.LogoutUserUseCaseImpl
import cz.valnovia.letosdeckem.features.user.manage.domain.usecase.SwitchUserUseCase
import cz.valnovia.letosdeckem.features.user.manage.domain.usecase.SwitchUserUseCaseImpl
import cz.valnovia.letosdeckem.features.user.manage.presentation.ManageUsersViewModel
import cz.valnovia.letosdeckem.features.user.register.domain.usecase.CheckAvailableNickUseCase
import cz.valnovia.letosdeckem.features.user.register.domain.usecase.CheckAvailableNickUseCaseImpl
import cz.valnovia.letosdeckem.features.user.register.domain.usecase.RegisterUserUseCase
import cz.valnovia.letosdeckem.features.user.register.domain.usecase.RegisterUserUseCaseImpl
import cz.valnovia.letosdeckem.features.user.register.presentation.RegisterUserViewModel
import cz.valnovia.letosdeckem.shared.analytics.AnalyticsService
import cz.valnovia.letosdeckem.shared.dpcore.workers.SynchronizationManager
import org.koin.androidx.viewmodel.dsl.viewModel
import org.koin.dsl.module

val userModule = module {

    // A single means one repository instance per Koin container, so every use case and view model
    // shares the same user state. If a dependency is not declared in a loaded module, resolution
    // fails at runtime when the repository is first requested.
    single<UserRepository> {
        UserRepositoryImpl(get<UserDataLocalDataSource>(), get<AnalyticsService>(), get<SynchronizationManager>())
    }

    // Each factory builds a new use case on every injection, yet each one wraps the same singleton
    // repository.
    factory<LoginUserUseCase> { LoginUserUseCaseImpl(get<UserRepository>()) }
    factory<RegisterUserUseCase> { RegisterUserUseCaseImpl(get<UserRepository>()) }
    factory<CheckAvailableNickUseCase> { CheckAvailableNickUseCaseImpl(get<UserRepository>()) }

    factory<GetAllUsersUseCase> { GetAllUsersUseCaseImpl(get<UserRepository>()) }
    factory<SwitchUserUseCase> { SwitchUserUseCaseImpl(get<UserRepository>()) }
    factory<SendResetPasswordEmailUseCase> { SendResetPasswordEmailUseCaseImpl(get<UserRepository>()) }
    factory<LogoutUserUseCase> { LogoutUserUseCaseImpl(get<UserRepository>()) }


    // The SavedStateHandle comes from the view model's creation extras.
    viewModel {
        // An untyped get() is resolved from the constructor parameter's type. A parameter type
        // that no loaded module declares fails when the view model is created, not at compile
        // time.
        LoginUserViewModel(
            get<SavedStateHandle>(),
            get()
        )
    }
    viewModel {
        RegisterUserViewModel(
            get<SavedStateHandle>(),
            get(),
            get()
        )
    }
    viewModel {
        // No SavedStateHandle is passed here; all three arguments are resolved by type, following
        // the constructor's own parameter order.
        ManageUsersViewModel(get(), get(), get())
    }
    viewModel {
        ForgottenPasswordViewModel(
            get<SavedStateHandle>(),
            get()
        )
    }
}
