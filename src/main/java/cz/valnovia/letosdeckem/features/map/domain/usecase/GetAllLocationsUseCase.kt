/*
 * Contract for loading, by suspending, every map location as a list.
 */
package cz.valnovia.letosdeckem.features.map.domain.usecase

import cz.valnovia.letosdeckem.features.map.domain.model.Location

interface GetAllLocationsUseCase {
    suspend fun invoke(): List<Location>
}
