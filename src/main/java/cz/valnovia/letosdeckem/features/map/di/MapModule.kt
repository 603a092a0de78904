/*
 * Registers the map feature's Koin bindings: XmlParser feeds a shared LocationRepository that
 * backs the location-list use case. That use case, the fused location client and the story-end
 * check build MapViewModel. The detail view model combines a caller-supplied Location with the
 * story-end and contest checks.
 */
package cz.valnovia.letosdeckem.features.map.di

import com.google.android.gms.location.FusedLocationProviderClient
import com.google.android.gms.location.LocationServices
import cz.valnovia.letosdeckem.features.codes.domain.ContestRepository
import cz.valnovia.letosdeckem.features.codes.domain.usecase.GetContestIsRunningUseCase
import cz.valnovia.letosdeckem.features.map.data.LocationRepositoryImpl
import cz.valnovia.letosdeckem.features.map.domain.LocationRepository
import cz.valnovia.letosdeckem.features.map.domain.model.Location
import cz.valnovia.letosdeckem.features.map.domain.usecase.CheckIfStoryEndedUseCase
import cz.valnovia.letosdeckem.features.map.domain.usecase.CheckIfStoryEndedUseCaseImpl
import cz.valnovia.letosdeckem.features.map.domain.usecase.GetAllLocationsUseCase
import cz.valnovia.letosdeckem.features.map.domain.usecase.GetAllLocationsUseCaseImpl
import cz.valnovia.letosdeckem.features.map.presentation.MapViewModel
import cz.valnovia.letosdeckem.features.map.presentation.locationdetail.LocationDetailViewModel
import cz.valnovia.letosdeckem.utils.XmlParser
import org.koin.android.ext.koin.androidContext
import org.koin.androidx.viewmodel.dsl.viewModel
import org.koin.dsl.module

val mapModule = module {
    // A single instance is shared app-wide, and get() resolves the XmlParser declared below; Koin
    // resolves lazily, so declaration order does not matter.
    single<LocationRepository> {
        LocationRepositoryImpl(get())
    }

    single {
        XmlParser()
    }

    // A factory builds a new client from the application context on each request.
    factory {
        LocationServices.getFusedLocationProviderClient(androidContext())
    }

    factory<GetAllLocationsUseCase> {
        GetAllLocationsUseCaseImpl(get<LocationRepository>())
    }

    factory<CheckIfStoryEndedUseCase> {
        CheckIfStoryEndedUseCaseImpl(get<ContestRepository>())
    }

    viewModel {
        MapViewModel(get<GetAllLocationsUseCase>(), get<FusedLocationProviderClient>(), get<CheckIfStoryEndedUseCase>())
    }

    // The Location is taken from parameters supplied when this view model is requested, so callers
    // must pass it.
    viewModel { (location: Location) ->
        LocationDetailViewModel(
            location,
            get<CheckIfStoryEndedUseCase>(),
            get<GetContestIsRunningUseCase>(),
        )
    }
}
