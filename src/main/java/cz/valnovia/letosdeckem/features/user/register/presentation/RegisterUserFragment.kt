/*
 * Hosts the registration screen in a fragment and wires its navigation callbacks to the Navigation
 * component and to external view intents. FragmentContent builds the screen with the
 * activity-scoped view model and the analytics service. The fragment reports itself to analytics
 * as the registration screen.
 */
package cz.valnovia.letosdeckem.features.user.register.presentation

import android.content.Intent
import android.net.Uri
import androidx.compose.runtime.Composable
import androidx.navigation.fragment.findNavController
import cz.valnovia.letosdeckem.MainViewModel
import cz.valnovia.letosdeckem.shared.analytics.events.AnalyticsEvent
import cz.valnovia.letosdeckem.shared.analytics.events.ScreenType
import cz.valnovia.letosdeckem.shared.analytics.events.ScreenViewEvent
import cz.valnovia.letosdeckem.shared.core.presentation.BaseFragment
import cz.valnovia.letosdeckem.shared.core.utils.WindowSize
import org.koin.androidx.viewmodel.ext.android.activityViewModel

@Suppress("ktlint:standard:function-naming")
class RegisterUserFragment : BaseFragment() {
    /**
     * Scoped to the activity, so it outlives this fragment and is the same instance other
     * activityViewModel callers in this activity get.
     */
    private val mainViewModel: MainViewModel by activityViewModel()

    @Composable
    override fun FragmentContent(
        windowSizeClass: WindowSize,
    ) {
        RegisterUserScreen(
            mainViewModel = mainViewModel,
            navigation =
                object : RegisterUserScreenNavigation {
                    override fun onNavigateBack() {
                        findNavController().navigateUp()
                    }

                    override fun onExternalUrlClick(url: String) {
                        // Opens the URL with ACTION_VIEW so that another app, such as a browser,
                        // handles it.
                        startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)))
                    }

                    // Calls navigateUp twice to leave both this screen and the destination before
                    // it.
                    override fun onNavigateAfterSuccessfulRegistration() {
                        findNavController().navigateUp()
                        findNavController().navigateUp()
                    }
                },
            analyticsService = analyticsService,
        )
    }

    override val analyticsViewEvent: AnalyticsEvent
        get() = ScreenViewEvent(ScreenType.REGISTRATION)
}
