/*
 * Hosts the forgotten-password Compose screen in a fragment and wires it to the activity-scoped
 * MainViewModel and to navigation callbacks. Back moves up one level. Login returns to an existing
 * login entry on the back stack, or otherwise replaces this screen with a new login destination.
 * The fragment also overrides the screen-view analytics event.
 */
package cz.valnovia.letosdeckem.features.user.forgottenpassword.presentation

import androidx.compose.runtime.Composable
import androidx.navigation.fragment.findNavController
import cz.valnovia.letosdeckem.MainViewModel
import cz.valnovia.letosdeckem.R
import cz.valnovia.letosdeckem.shared.analytics.events.AnalyticsEvent
import cz.valnovia.letosdeckem.shared.analytics.events.ScreenType
import cz.valnovia.letosdeckem.shared.analytics.events.ScreenViewEvent
import cz.valnovia.letosdeckem.shared.core.ktx.isFragmentInBackStack
import cz.valnovia.letosdeckem.shared.core.presentation.BaseFragment
import cz.valnovia.letosdeckem.shared.core.utils.WindowSize
import org.koin.androidx.viewmodel.ext.android.activityViewModel

class ForgottenPasswordFragment : BaseFragment() {

    /**
     * The view model is scoped to the hosting activity, so this fragment shares its instance with
     * other fragments in the same activity.
     */
    private val mainViewModel: MainViewModel by activityViewModel()

    @Composable
    override fun FragmentContent(windowSizeClass: WindowSize) {
        ForgottenPasswordScreen(
            mainViewModel = mainViewModel,
            navigation = object : ForgottenPasswordNavigation {
                override fun onNavigateBack() {
                    findNavController().navigateUp()
                }

                override fun onLoginClick() {
                    if (findNavController().isFragmentInBackStack(R.id.nav_login)) {
                        findNavController().navigateUp()
                    } else {
                        // The inclusive pop removes this destination before the login screen
                        // opens, so pressing Back from login does not return here.
                        findNavController().popBackStack(R.id.nav_forgotten_password, true)
                        findNavController().navigate(ForgottenPasswordFragmentDirections.toLogin())
                    }
                }
            }
        )
    }

    override val analyticsViewEvent: AnalyticsEvent get() = ScreenViewEvent(ScreenType.FORGOTTEN_PASSWORD)
}
