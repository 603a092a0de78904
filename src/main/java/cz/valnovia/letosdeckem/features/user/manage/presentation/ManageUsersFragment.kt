/*
 * Embeds the Compose user-management screen in a fragment and maps its three navigation callbacks
 * to Android actions. Back goes up the navigation stack, adding a user navigates to the login
 * destination, and editing opens a web page in an external browser. The activity-scoped
 * MainViewModel and the inherited analytics service go straight to the screen. The screen view is
 * reported as the users screen type.
 */
package cz.valnovia.letosdeckem.features.user.manage.presentation

import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
import android.widget.Toast
import androidx.compose.runtime.Composable
import androidx.navigation.fragment.findNavController
import cz.valnovia.letosdeckem.MainViewModel
import cz.valnovia.letosdeckem.shared.analytics.events.AnalyticsEvent
import cz.valnovia.letosdeckem.shared.analytics.events.ScreenType
import cz.valnovia.letosdeckem.shared.analytics.events.ScreenViewEvent
import cz.valnovia.letosdeckem.shared.core.presentation.BaseFragment
import cz.valnovia.letosdeckem.shared.core.utils.WindowSize
import org.koin.androidx.viewmodel.ext.android.activityViewModel

class ManageUsersFragment : BaseFragment() {

    /**
     * Resolved through Koin at activity scope, so this fragment gets the activity's MainViewModel
     * instance, not one of its own.
     */
    private val mainViewModel : MainViewModel by activityViewModel ()

    @Composable
    override fun FragmentContent(windowSizeClass: WindowSize) {
        ManageUsersScreen(
            navigation = object : ManageUsersNavigation {
                override fun onNavigateBack() {
                    findNavController().navigateUp()
                }

                override fun onAddUserClick() {
                    findNavController().navigate(ManageUsersFragmentDirections.toLogin())
                }

                override fun onEditClick() {
                    // startActivity throws ActivityNotFoundException when no installed app handles
                    // the view intent; catching it shows a short toast and avoids a crash.
                    try {
                        startActivity(Intent(Intent.ACTION_VIEW,
                            Uri.parse("https://portal.example/nastaveni")
                        ))
                    } catch (e: ActivityNotFoundException) {
                        Toast.makeText(requireContext(), "Aplikace internetového prohlížeče nebyla nalezena", Toast.LENGTH_SHORT).show()
                    }
                }
            },
            mainViewModel = mainViewModel,
            analyticsService = analyticsService
        )
    }

    override val analyticsViewEvent: AnalyticsEvent
        get() = ScreenViewEvent(ScreenType.USERS)
}
