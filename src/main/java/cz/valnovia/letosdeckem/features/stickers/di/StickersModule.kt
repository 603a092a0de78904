/*
 * Registers the stickers feature's dependencies with Koin. Repositories and the shared Moshi
 * instance are singletons, while the use cases are factories that receive their dependencies
 * through get(). The view model takes two injected arguments. Each Android version gets its own
 * photos repository implementation.
 */
package cz.valnovia.letosdeckem.features.stickers.di

import android.os.Build
import com.squareup.moshi.Moshi
import cz.valnovia.letosdeckem.features.codes.domain.ContestRepository
import cz.valnovia.letosdeckem.features.stickers.data.PhotosRepositoryImpl
import cz.valnovia.letosdeckem.features.stickers.data.PhotosRepositoryOldAndroidImpl
import cz.valnovia.letosdeckem.features.stickers.data.StickersRepositoryImpl
import cz.valnovia.letosdeckem.features.stickers.domain.PhotosRepository
import cz.valnovia.letosdeckem.features.stickers.domain.StickersRepository
import cz.valnovia.letosdeckem.features.stickers.domain.usecase.GetAllPhotosUseCase
import cz.valnovia.letosdeckem.features.stickers.domain.usecase.GetAllPhotosUseCaseImpl
import cz.valnovia.letosdeckem.features.stickers.domain.usecase.GetAllStickersUseCase
import cz.valnovia.letosdeckem.features.stickers.domain.usecase.GetAllStickersUseCaseImpl
import cz.valnovia.letosdeckem.features.stickers.presentation.StickersViewModel
import org.koin.android.ext.koin.androidContext
import org.koin.androidx.viewmodel.dsl.viewModel
import org.koin.dsl.module

val stickersModule = module {
    single<StickersRepository> { StickersRepositoryImpl(get<Moshi>(), get<ContestRepository>()) }
    // Declaring Moshi after its use above works because Koin resolves definitions lazily, when an
    // instance is first requested.
    single<Moshi> { Moshi.Builder().build() }

    single<PhotosRepository> {
        // Devices on API 29 (Q) or newer get PhotosRepositoryImpl; older ones get
        // PhotosRepositoryOldAndroidImpl. Both receive the same relative folder path.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            PhotosRepositoryImpl(
                androidContext(),
                "Pictures/Leto s Deckem",
                get()
            )
        } else {
            PhotosRepositoryOldAndroidImpl(
                androidContext(),
                "Pictures/Leto s Deckem",
                get()
            )
        }
    }

    // A factory creates a new instance on every injection.
    factory<GetAllStickersUseCase> { GetAllStickersUseCaseImpl(get()) }
    factory<GetAllPhotosUseCase> { GetAllPhotosUseCaseImpl(get()) }


    // The view model lives as long as its owning screen's ViewModel scope.
    viewModel { StickersViewModel(get(), get()) }
}
