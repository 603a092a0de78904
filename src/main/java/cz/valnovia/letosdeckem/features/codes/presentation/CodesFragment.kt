/*
 * Hosts the Compose codes screen inside a fragment, wiring it to the activity-wide MainViewModel,
 * the analytics service inherited from BaseFragment and a navigation callback object. CodesScreen
 * triggers navigation by calling CodesScreenNavigation methods, and each one maps to one generated
 * direction from this fragment. The screen-view analytics event comes from the overridden
 * analyticsViewEvent.
 */
package cz.valnovia.letosdeckem.features.codes.presentation

import androidx.compose.runtime.Composable
import androidx.navigation.fragment.findNavController
import org.koin.androidx.viewmodel.ext.android.activityViewModel

import cz.valnovia.letosdeckem.MainViewModel
import cz.valnovia.letosdeckem.shared.analytics.events.AnalyticsEvent
import cz.valnovia.letosdeckem.shared.analytics.events.ScreenType
import cz.valnovia.letosdeckem.shared.analytics.events.ScreenViewEvent
import cz.valnovia.letosdeckem.shared.core.presentation.BaseFragment
import cz.valnovia.letosdeckem.shared.core.utils.WindowSize

class CodesFragment : BaseFragment() {

    /**
     * Scoped to the host activity through Koin, so the same MainViewModel instance is shared with
     * other fragments of that activity.
     */
    private val mainViewModel: MainViewModel by activityViewModel()

    @Composable
    override fun FragmentContent(windowSizeClass: WindowSize) {
        CodesScreen(
            mainViewModel = mainViewModel,
            navigation = object : CodesScreenNavigation {
                override fun toPasswordSuccess() {
                    findNavController().navigate(
                        CodesFragmentDirections.toCodeSuccess()
                    )
                }

                override fun onRegistrationClick() {
                    findNavController().navigate(
                        CodesFragmentDirections.toRegistration()
                    )
                }

                override fun onLoginClick() {
                    findNavController().navigate(
                        CodesFragmentDirections.toLogin()
                    )
                }

                override fun onForgottenPasswordClick() {
                    findNavController().navigate(
                        CodesFragmentDirections.toForgottenPassword()
                    )
                }

                override fun onManageUsersClick() {
                    findNavController().navigate(
                        CodesFragmentDirections.toManageUsers()
                    )
                }
            },
            analyticsService = analyticsService
        )
    }

    /**
     * This is a custom getter, so a new ScreenViewEvent for the codes screen is created on every
     * read.
     */
    override val analyticsViewEvent: AnalyticsEvent get() = ScreenViewEvent(ScreenType.CODES)
}
