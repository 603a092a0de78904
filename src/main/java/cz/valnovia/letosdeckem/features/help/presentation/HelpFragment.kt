/*
 * Shows the help screen and routes its taps: user management and login move within the navigation
 * graph, while web links and phone numbers launch outside apps. The screen shares the
 * activity-scoped main view model. A failed launch ends in a short toast rather than a crash, and
 * a help screen view event is supplied for analytics.
 */
package cz.valnovia.letosdeckem.features.help.presentation

import android.content.Intent
import android.net.Uri
import android.widget.Toast
import androidx.compose.runtime.Composable
import androidx.navigation.fragment.findNavController
import org.koin.androidx.viewmodel.ext.android.activityViewModel
import cz.valnovia.letosdeckem.MainViewModel
import cz.valnovia.letosdeckem.shared.analytics.events.AnalyticsEvent
import cz.valnovia.letosdeckem.shared.analytics.events.ScreenType
import cz.valnovia.letosdeckem.shared.analytics.events.ScreenViewEvent
import cz.valnovia.letosdeckem.shared.core.presentation.BaseFragment
import cz.valnovia.letosdeckem.shared.core.utils.WindowSize

class HelpFragment : BaseFragment() {

    /**
     * Scoped to the activity, so the help screen sees the same instance as other screens in that
     * activity.
     */
    private val mainViewModel: MainViewModel by activityViewModel()

    @Composable
    override fun FragmentContent(windowSizeClass: WindowSize) {
        // The callback object is rebuilt each time this composable function runs, so it keeps no
        // state between recompositions.
        HelpScreen(
            mainViewModel = mainViewModel,
            navigation = object: HelpScreenNavigation {
                override fun onManageUsersClick() {
                    findNavController().navigate(HelpFragmentDirections.toManageUsers())
                }

                override fun onLoginClick() {
                    findNavController().navigate(HelpFragmentDirections.toLogin())
                }

                override fun onExternalLinkClick(url: String) {
                    try {
                        // If no app can handle the intent, startActivity throws, and the catch
                        // turns that into a toast.
                        startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)))
                    } catch (e: Exception) {
                        Toast.makeText(context, "Odkaz se nepodařilo otevřít", Toast.LENGTH_SHORT).show()
                    }
                }

                override fun onPhoneNumberClick(phoneNumber: String) {
                    // Clean phone number by removing spaces and special characters
                    val cleanedPhone = phoneNumber.replace("\\s".toRegex(), "")
                        .replace(Regex("[^\\d+]"), "")

                    val intent = Intent(Intent.ACTION_VIEW).apply {
                        data = Uri.parse("tel:$cleanedPhone")
                    }

                    try {
                        startActivity(intent)
                    } catch (e: Exception) {
                        Toast.makeText(context, "Telefonní aplikaci se nepodařilo otevřít", Toast.LENGTH_SHORT).show()
                    }
                }
            },
            analyticsService = analyticsService
        )
    }

    override val analyticsViewEvent: AnalyticsEvent get() {
        return ScreenViewEvent(ScreenType.HELP)
    }
}
