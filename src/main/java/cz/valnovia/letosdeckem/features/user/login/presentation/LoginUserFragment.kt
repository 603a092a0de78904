/*
 * Hosts the login screen in a fragment, giving LoginUserScreen the activity-scoped MainViewModel,
 * the inherited analytics service and a navigation object. That object sends the screen's close,
 * forgotten-password and register actions to this fragment's NavController, and a LOGIN
 * screen-view event is supplied for analytics.
 */
package cz.valnovia.letosdeckem.features.user.login.presentation

import androidx.compose.runtime.Composable
import androidx.navigation.fragment.findNavController
import cz.valnovia.letosdeckem.MainViewModel
import cz.valnovia.letosdeckem.shared.analytics.events.AnalyticsEvent
import cz.valnovia.letosdeckem.shared.analytics.events.ScreenType
import cz.valnovia.letosdeckem.shared.analytics.events.ScreenViewEvent
import cz.valnovia.letosdeckem.shared.core.presentation.BaseFragment
import cz.valnovia.letosdeckem.shared.core.utils.WindowSize
import org.koin.androidx.viewmodel.ext.android.activityViewModel

/**
 * Fragment for screen for logging the user in
 *
 */
class LoginUserFragment : BaseFragment() {

	/**
	 * Koin scopes this to the host activity, so fragments of that activity share one MainViewModel
	 * instance.
	 */
	private val mainViewModel: MainViewModel by activityViewModel()

	/**
	 * A getter, so each read builds a new ScreenViewEvent.
	 */
	override val analyticsViewEvent: AnalyticsEvent get() {
		return ScreenViewEvent(ScreenType.LOGIN)
	}

	@Composable
	override fun FragmentContent(windowSizeClass: WindowSize) {
		LoginUserScreen(
			mainViewModel = mainViewModel,
			navigation = object : LoginUserScreenNavigation {
				override fun onCloseClick() {
					// Returns to the previous destination instead of opening a new one.
					findNavController().navigateUp()
				}

				override fun onForgottenPasswordClick() {
					findNavController().navigate(LoginUserFragmentDirections.toForgottenPassword())
				}

				override fun onRegisterClick() {
					findNavController().navigate(LoginUserFragmentDirections.toRegistration())
				}

			},
			analyticsService = analyticsService
		)
	}
}
