/*
 * Checks how the map screen and DpApi react to connectivity changes. Calling onLost on every
 * registered network callback must switch DpApi offline and bring up the map_no_internet banner.
 * Calling onAvailable on the same callbacks must turn both back. The bannerShown helper is the
 * only way the banner is checked.
 */
package cz.valnovia.letosdeckem.shared.networking

import android.content.Context
import android.net.ConnectivityManager
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithText
import cz.valnovia.decko.api.DpApi
import cz.valnovia.letosdeckem.AppScreens
import cz.valnovia.letosdeckem.R
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class ConnectivityTest {

    @get:Rule
    val compose = createEmptyComposeRule()

    @Test
    fun losingTheNetworkSwitchesTheApiOfflineAndShowsTheBannerUntilItIsBack() {
        val app = AppScreens(compose).start(R.id.nav_map)
        val connectivity = app.context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        // !! makes the test fail at once if Robolectric reports no active network.
        val network = connectivity.activeNetwork!!
        val offline = app.text(R.string.map_no_internet)
        fun bannerShown() = app.shows(offline)
        assertEquals(false, DpApi.isOffline())

        // The callbacks are called directly with the current network, so the app hears of the loss
        // without the shadow's active network changing.
        shadowOf(connectivity).networkCallbacks.forEach { it.onLost(network) }
        app.until { bannerShown() }
        assertEquals(true, bannerShown())
        assertEquals(true, DpApi.isOffline())

        shadowOf(connectivity).networkCallbacks.forEach { it.onAvailable(network) }
        // There is no waiting for a condition here: after 30 frames the banner must be gone and
        // DpApi back online.
        app.frames(30)
        assertEquals(false, bannerShown())
        assertEquals(false, DpApi.isOffline())
    }
}
