/*
 * Declares suspending reads of map locations: the full list, or one location by id, which may be
 * null.
 */
package cz.valnovia.letosdeckem.features.map.domain

import cz.valnovia.letosdeckem.features.map.domain.model.Location
import java.io.FileNotFoundException

interface LocationRepository {
    suspend fun getAllLocations() : List<Location>

    @Throws(FileNotFoundException::class)
    suspend fun getLocationById(locationId: String) : Location?
}
