/*
 * Hosts the onboarding Compose screen inside a fragment, giving it the activity's shared view
 * model and a navigation callback that moves to the map destination.
 */
package cz.valnovia.letosdeckem.features.onboarding.presentation

import androidx.compose.runtime.Composable
import androidx.navigation.fragment.findNavController

import cz.valnovia.letosdeckem.MainViewModel
import cz.valnovia.letosdeckem.shared.core.presentation.BaseFragment
import cz.valnovia.letosdeckem.shared.core.utils.WindowSize

import org.koin.androidx.viewmodel.ext.android.activityViewModel

class OnboardingFragment : BaseFragment() {

	/**
	 * Scoped to the activity, so the fragment shares this instance with the activity and its other
	 * fragments.
	 */
	private val mainViewModel: MainViewModel by activityViewModel()

	@Composable
	override fun FragmentContent(windowSizeClass: WindowSize) {
		OnboardingScreen(
			navigation = object : OnboardingNavigation {
				// Runs the generated toMap action on this fragment's navigation controller.
				override fun toMap() {
					findNavController().navigate(OnboardingFragmentDirections.toMap())
				}
			},
			mainViewModel = mainViewModel,
		)
	}
}
