package cz.valnovia.letosdeckem.features.map

import androidx.compose.ui.test.junit4.createEmptyComposeRule
import cz.valnovia.decko.api.DpApi
import cz.valnovia.letosdeckem.AppScreens
import cz.valnovia.letosdeckem.R
import cz.valnovia.letosdeckem.features.map.domain.model.Type
import cz.valnovia.letosdeckem.features.map.domain.usecase.GetAllLocationsUseCase
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.java.KoinJavaComponent.get
import org.lukhnos.nnio.file.Paths
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class MapTest {

    @get:Rule
    val compose = createEmptyComposeRule()

    @Test
    fun mapReadsEveryLocationOfTheSyncedFile() {
        val app = AppScreens(compose).start(R.id.nav_map)
        app.until { runCatching { DpApi.StaticFiles.getFile("model", Paths.get("dat/locations.xml")).exists() }.getOrDefault(false) }

        val locations = runBlocking { get<GetAllLocationsUseCase>(GetAllLocationsUseCase::class.java).invoke() }

        // A location without coordinates is kept, and so is every location after it.
        assertEquals(listOf("1", "2", "3", "4", "5", "6"), locations.map { it.id })
        assertEquals(listOf(Type.GREEN, Type.RED), locations.take(2).map { it.type })
        assertNull(locations[4].gps)
        assertEquals(50.59f, locations[5].gps!!.latitude)
    }
}
