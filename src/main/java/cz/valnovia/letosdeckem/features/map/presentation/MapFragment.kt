/*
 * Hosts the map screen and connects its user actions to in-app navigation, external apps and
 * email. At creation it checks location permission and either asks the view model for the device
 * location or requests permission; a granted result from that request also triggers the lookup.
 * The composable content passes both view models and one MapNavigation object to MapScreen, and
 * each callback is handled here. The screen-view analytics event depends on the view model's
 * current location-detail state.
 */
package cz.valnovia.letosdeckem.features.map.presentation

import android.Manifest
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Bundle
import android.provider.Settings
import android.widget.Toast
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.runtime.Composable
import androidx.core.content.ContextCompat
import androidx.navigation.fragment.findNavController
import cz.valnovia.letosdeckem.MainViewModel
import cz.valnovia.letosdeckem.R
import cz.valnovia.letosdeckem.features.map.domain.model.Location
import cz.valnovia.letosdeckem.features.map.presentation.model.MapScreenState
import cz.valnovia.letosdeckem.shared.analytics.events.AnalyticsEvent
import cz.valnovia.letosdeckem.shared.analytics.events.ScreenType
import cz.valnovia.letosdeckem.shared.analytics.events.ScreenViewEvent
import cz.valnovia.letosdeckem.shared.core.data.State
import cz.valnovia.letosdeckem.shared.core.presentation.BaseFragment
import cz.valnovia.letosdeckem.shared.core.utils.WindowSize
import org.koin.androidx.viewmodel.ext.android.activityViewModel
import org.koin.androidx.viewmodel.ext.android.viewModel

class MapFragment : BaseFragment() {

    /**
     * Scoped to this fragment, while mainViewModel is shared with the hosting activity.
     */
    private val viewModel by viewModel<MapViewModel>()
    private val mainViewModel: MainViewModel by activityViewModel()

    /**
     * Registered in a field initializer so it exists before the fragment is created, which
     * AndroidX requires. If the user denies, nothing is requested and the device location stays
     * unfetched.
     */
    private val requestPermissionLauncher =
        registerForActivityResult(
            ActivityResultContracts.RequestPermission(),
        ) { hasAccess ->
            if (hasAccess) {
                viewModel.getDeviceLocation()
            }
        }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // This runs on each fragment creation, so the check repeats on recreation. Any request
        // result arrives later through requestPermissionLauncher.
        askPermissions()
    }

    @Composable
    override fun FragmentContent(windowSizeClass: WindowSize) {
        MapScreen(
            viewModel = viewModel,
            mainViewModel = mainViewModel,
            navigation =
                object : MapNavigation {
                    override fun onManageUsersClick() {
                        findNavController().navigate(MapFragmentDirections.toManageUsers())
                    }

                    override fun onGoToSettingsClick() {
                        startActivity(
                            Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS).apply {
                                // Builds a "package:" URI for this app so the system opens this
                                // app's own details page in settings.
                                val uri = Uri.parse("package:${context!!.packageName}")
                                data = uri
                            },
                        )
                    }

                    override fun onLoginClick() {
                        findNavController().navigate(MapFragmentDirections.toLogin())
                    }

                    // The string is used directly as the intent URI, and setPackage limits
                    // handling to that single maps app package.
                    override fun locationOnNavigateClick(navigationLatLng: String) {
                        startActivity(
                            Intent(Intent.ACTION_VIEW, Uri.parse(navigationLatLng))
                                .setPackage("com.google.android.apps.maps"),
                        )
                    }

                    override fun locationOnInsertCodeClick() {
                        findNavController().navigate(
                            MapFragmentDirections.fromDetailToCode(),
                        )
                    }

                    override fun locationOnWebsiteClick(url: String) {
                        startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)))
                    }

                    override fun locationOnReportIssueClick(locationId: String) {
                        // ACTION_SENDTO with a bare "mailto:" URI limits handlers to email apps.
                        // For example, location id "12" gives a body that starts with "Stanoviště
                        // číslo: 12" and is followed by the suffix text.
                        val emailIntent =
                            Intent(Intent.ACTION_SENDTO).apply {
                                data = Uri.parse("mailto:")
                                putExtra(Intent.EXTRA_EMAIL, arrayOf(MAIL_TO))
                                putExtra(Intent.EXTRA_SUBJECT, MAIL_SUBJECT)
                                putExtra(Intent.EXTRA_TEXT, "$MAIL_CONTENT_PREFIX$locationId$MAIL_CONTENT_SUFFIX")
                            }

                        // startActivity throws when no app can handle the intent. The exception is
                        // caught and shown as a short general-error toast instead.
                        try {
                            startActivity(emailIntent)
                        } catch (e: Exception) {
                            Toast.makeText(
                                context,
                                getString(R.string.general_error),
                                Toast.LENGTH_SHORT,
                            ).show()
                        }
                    }

                    override fun onLocationClick(location: Location) {
                        findNavController().navigate(
                            MapFragmentDirections.toLocationDetail(location),
                        )
                    }
                },
            analyticsService = analyticsService,
        )
    }

    /**
     * Fine location is checked first and coarse second, and either grant fetches the location.
     * Only when neither is granted does it request fine location, and the result goes through
     * requestPermissionLauncher.
     */
    private fun askPermissions() {
        when {
            // If fine location granted, get location
            ContextCompat.checkSelfPermission(
                requireContext(),
                Manifest.permission.ACCESS_FINE_LOCATION,
            ) == PackageManager.PERMISSION_GRANTED -> {
                viewModel.getDeviceLocation()
            }
            // If coarse location granted, get location
            ContextCompat.checkSelfPermission(
                requireContext(),
                Manifest.permission.ACCESS_COARSE_LOCATION,
            ) == PackageManager.PERMISSION_GRANTED -> {
                viewModel.getDeviceLocation()
            }
            // Otherwise, ask for permission
            else -> {
                requestPermissionLauncher.launch(Manifest.permission.ACCESS_FINE_LOCATION)
            }
        }
    }

    /**
     * Reads the stream's value at the moment of access. A MAP screen view is reported only while
     * locationDetail is State.Idle; in any other detail state no event is produced here.
     */
    override val analyticsViewEvent: AnalyticsEvent? get() {
        val state = viewModel.screenStateStream.value
        return if (state.locationDetail == State.Idle) {
            ScreenViewEvent(ScreenType.MAP)
        } else {
            null
        }
    }

    /**
     * Text for the issue-report email; the body is assembled in locationOnReportIssueClick.
     */
    companion object {
        private const val MAIL_TO = "feedback@app.example"
        private const val MAIL_SUBJECT = "Zpráva z aplikace Léto s Déčkem"
        private const val MAIL_CONTENT_PREFIX = "Stanoviště číslo: "
        private const val MAIL_CONTENT_SUFFIX =
            "\nZde prosíme popište problém:\n\nDěkujeme vám za nahlášení problému. Budeme vás kontaktovat na tento e-mail."
    }
}
