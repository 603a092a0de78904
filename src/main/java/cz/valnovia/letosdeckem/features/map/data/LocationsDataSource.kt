/*
 * Declares suspending lookups for every location, or one by id with null when absent.
 */
package cz.valnovia.letosdeckem.features.map.data

import cz.valnovia.letosdeckem.features.map.domain.model.Location

interface LocationsDataSource {
    suspend fun getAllLocations(): List<Location>
    suspend fun getLocationById(locationId: String): Location?
}
