/*
 * Hosts the location detail Compose screen and turns its callbacks into fragment actions: back and
 * account navigation go through the nav controller, while maps, websites and email reports open
 * outside apps. The location from the navigation arguments is passed to the screen's view model
 * when it is created. The activity-scoped main view model is shared with other fragments of the
 * same activity. When no app can handle a launch, a short toast is shown instead of crashing.
 */
package cz.valnovia.letosdeckem.features.map.presentation.locationdetail

import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
import android.widget.Toast
import androidx.compose.runtime.Composable
import androidx.navigation.fragment.findNavController
import androidx.navigation.fragment.navArgs
import cz.valnovia.letosdeckem.MainViewModel
import cz.valnovia.letosdeckem.R
import cz.valnovia.letosdeckem.features.map.presentation.MapFragmentDirections
import cz.valnovia.letosdeckem.shared.core.presentation.BaseFragment
import cz.valnovia.letosdeckem.shared.core.utils.WindowSize
import org.koin.androidx.viewmodel.ext.android.activityViewModel
import org.koin.androidx.viewmodel.ext.android.viewModel
import org.koin.core.parameter.parametersOf

class LocationDetailFragment : BaseFragment() {

    private val args: LocationDetailFragmentArgs by navArgs()
    /**
     * The lazy delegate reads args on first access, so the location from the navigation arguments
     * becomes the view model's creation parameter.
     */
    private val viewModel: LocationDetailViewModel by viewModel { parametersOf(args.location) }
    /**
     * Scoped to the hosting activity, so this is the same instance other fragments in that
     * activity receive.
     */
    private val mainViewModel: MainViewModel by activityViewModel()

    @Composable
    override fun FragmentContent(windowSizeClass: WindowSize) {
        LocationDetailScreen(
            viewModel = viewModel,
            mainViewModel = mainViewModel,
            navigation = object : LocationDetailNavigation {
                override fun onNavigateBackClick() {
                    findNavController().navigateUp()
                }

                // The string is parsed as a URI as it stands, with no coordinate formatting here,
                // so the caller must pass a complete URI.
                override fun onNavigateClick(navigationLatLng: String) {
                    val gmmIntentUri = Uri.parse(navigationLatLng)
                    val mapIntent = Intent(Intent.ACTION_VIEW, gmmIntentUri)
                    // Restricting the intent to the maps app package means startActivity throws
                    // ActivityNotFoundException when that app is absent, rather than offering
                    // another app.
                    mapIntent.setPackage("com.google.android.apps.maps")

                    try {
                        startActivity(mapIntent)
                    } catch (e: ActivityNotFoundException) {
                        Toast.makeText(
                            requireContext(),
                            "Aplikace Mapy Google nebyla nalezena",
                            Toast.LENGTH_SHORT
                        ).show()
                    }
                }

                override fun onInsertCodeClick() {
                    // Leaving the detail first means the next action, taken from the map's
                    // directions, starts from the previous destination instead of stacking on this
                    // screen.
                    findNavController().navigateUp()
                    findNavController().navigate(
                        MapFragmentDirections.fromDetailToCode()
                    )
                }

                override fun onWebsiteClick(url: String) {
                    val intent = Intent(Intent.ACTION_VIEW, Uri.parse(url))
                    try {
                        startActivity(intent)
                    } catch (e: ActivityNotFoundException) {
                        Toast.makeText(context, getString(R.string.general_error), Toast.LENGTH_SHORT).show()
                    }
                }

                override fun onReportIssueClick(locationId: String) {
                    // ACTION_SENDTO with a bare mailto URI limits handlers to email apps, and the
                    // recipient, subject and body travel as extras.
                    val emailIntent = Intent(Intent.ACTION_SENDTO)
                    emailIntent.data = Uri.parse("mailto:")
                    emailIntent.putExtra(Intent.EXTRA_EMAIL, arrayOf("feedback@app.example"))
                    val subject = "Zpráva z Android aplikace Léto s Déčkem verze 2.1.3 (127)"
                    val body = "Stanoviště číslo: $locationId\nZde prosíme popište problém:\n\nDěkujeme vám za nahlášení problému. Budeme vás kontaktovat na tento e-mail."
                    emailIntent.putExtra(Intent.EXTRA_SUBJECT, subject)
                    emailIntent.putExtra(Intent.EXTRA_TEXT, body)

                    try {
                        startActivity(emailIntent)
                    } catch (e: Exception) {
                        Toast.makeText(context, getString(R.string.general_error), Toast.LENGTH_SHORT).show()
                    }
                }

                override fun onManageUsersClick() {
                    findNavController().navigate(
                        LocationDetailFragmentDirections.toManageUsers()
                    )
                }

                override fun onLoginClick() {
                    findNavController().navigate(
                        LocationDetailFragmentDirections.toLogin()
                    )
                }
            },
            analyticsService = analyticsService,
        )
    }
}
