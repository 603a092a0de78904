/*
 * Declares the Koin dependency graph for app-wide services, repositories, observers and view
 * models. Definitions registered with single are built once on first request and shared
 * afterwards, while factory builds a new object on every request. Each get() call resolves a
 * constructor argument by its declared type from the loaded modules, so definitions may appear in
 * any order here. Entries that call androidContext() need the Android context to have been
 * supplied when Koin was started, otherwise resolving them fails.
 */
package cz.valnovia.letosdeckem.shared.di

import androidx.work.WorkManager
import com.google.firebase.analytics.FirebaseAnalytics
import com.google.firebase.crashlytics.FirebaseCrashlytics
import cz.valnovia.letosdeckem.MainViewModel
import cz.valnovia.letosdeckem.features.preboarding.domain.usecase.GetRemoteConfigDataUseCase
import cz.valnovia.letosdeckem.features.preboarding.domain.usecase.GetRemoteConfigDataUseCaseImpl
import cz.valnovia.letosdeckem.features.preboarding.presentation.PreboardingViewModel
import cz.valnovia.letosdeckem.features.user.data.UserDataLocalDataSource
import cz.valnovia.letosdeckem.features.user.data.UserDataSource
import cz.valnovia.letosdeckem.shared.analytics.Analytics
import cz.valnovia.letosdeckem.shared.analytics.AnalyticsService
import cz.valnovia.letosdeckem.shared.analytics.FirebaseAnalyticsService
import cz.valnovia.letosdeckem.shared.data.FileRepository
import cz.valnovia.letosdeckem.shared.data.FileRepositoryImpl
import cz.valnovia.letosdeckem.shared.dpcore.workers.SynchronizationManager
import cz.valnovia.letosdeckem.shared.networking.ConnectivityObserver
import cz.valnovia.letosdeckem.shared.networking.DeviceUuidFactory
import cz.valnovia.letosdeckem.shared.networking.NetworkConnectivityObserver
import cz.valnovia.letosdeckem.shared.remoteconfig.RemoteConfigurationSource
import cz.valnovia.letosdeckem.shared.remoteconfig.RemoteConfigurationSourceImpl
import cz.valnovia.letosdeckem.utils.ApplicationStateObserver
import cz.valnovia.letosdeckem.utils.CrashlyticsTree
import cz.valnovia.letosdeckem.utils.RatingHelper
import cz.valnovia.letosdeckem.utils.RatingHelperImpl
import org.koin.android.ext.koin.androidContext
import org.koin.core.module.Module
import org.koin.dsl.module

val mainModule: Module = module {
    // getInstance hands back the library's default instance, so this factory still yields the same
    // Crashlytics object on each request.
    factory<FirebaseCrashlytics> { FirebaseCrashlytics.getInstance() }
    factory<CrashlyticsTree> { CrashlyticsTree(get()) }
    single<RatingHelper> { RatingHelperImpl(androidContext()) }
    single<FileRepository> { FileRepositoryImpl() }
    single<UserDataLocalDataSource> { UserDataSource(androidContext()) }
    single { DeviceUuidFactory(androidContext()) }
    single<RemoteConfigurationSource> { RemoteConfigurationSourceImpl() }
    factory<GetRemoteConfigDataUseCase> { GetRemoteConfigDataUseCaseImpl(get()) }
    // Both arguments are resolved by type when the observer is first requested; if either type has
    // no definition, that request fails.
    single { ApplicationStateObserver(get(), get()) }
    single<ConnectivityObserver> { NetworkConnectivityObserver(androidContext()) }
    single { SynchronizationManager(get(), androidContext()) }
    single { WorkManager.getInstance(androidContext()) }
    // Analytics receives a list holding a single Firebase-backed service.
    single<AnalyticsService> {
        Analytics(
            listOf(
                FirebaseAnalyticsService(FirebaseAnalytics.getInstance(androidContext()))
            )
        )
    }
    // View models are factories, so every lookup builds a fresh instance rather than reusing an
    // earlier one.
    factory { MainViewModel(get()) }
    factory { PreboardingViewModel(get()) }
}
