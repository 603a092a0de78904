/*
 * Implements location loading by delegating to the location repository with no filtering, sorting
 * or caching of its own.
 */
package cz.valnovia.letosdeckem.features.map.domain.usecase

import cz.valnovia.letosdeckem.features.map.domain.LocationRepository
import cz.valnovia.letosdeckem.features.map.domain.model.Location

class GetAllLocationsUseCaseImpl(
    private val locationsRepository: LocationRepository
) : GetAllLocationsUseCase {
    /**
     * Whatever list the repository gives back, including an empty one, is returned unchanged.
     */
    override suspend fun invoke(): List<Location> = locationsRepository.getAllLocations()
}
