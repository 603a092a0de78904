/*
 * Loads map locations by reading the locations XML from the static "model" files and handing its
 * text to XmlParser; both queries re-read and re-parse the whole file on every call.
 */
package cz.valnovia.letosdeckem.features.map.data

import cz.valnovia.decko.api.DpApi
import cz.valnovia.letosdeckem.features.map.domain.LocationRepository
import cz.valnovia.letosdeckem.features.map.domain.model.Location
import cz.valnovia.letosdeckem.utils.XmlParser
import org.lukhnos.nnio.file.Paths

class LocationRepositoryImpl(
    private val xmlParser: XmlParser
) : LocationRepository {

    override suspend fun getAllLocations(): List<Location> {
        val xml = DpApi.StaticFiles.getFile("model", Paths.get("dat/locations.xml"))
            .bufferedReader().use { it.readText() }

        return xmlParser.parseLocations(xml)
    }

    override suspend fun getLocationById(locationId: String): Location? {
        val xml = DpApi.StaticFiles.getFile("model", Paths.get("dat/locations.xml"))
            .bufferedReader().use { it.readText() }

        // Searches the freshly parsed list in order, so a duplicated id yields its first entry and
        // an unknown id yields null.
        return xmlParser.parseLocations(xml).firstOrNull { it.id == locationId }
    }
}
