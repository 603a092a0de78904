/*
 * Hosts each subclass's Compose content in a ComposeView, wraps it in the app theme (which follows
 * the system dark setting) and a Surface, and passes it the window size class. On every start it
 * logs the subclass's optional view event, passing true as the second argument only the first
 * time.
 */
package cz.valnovia.letosdeckem.shared.core.presentation

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.compose.foundation.isSystemInDarkTheme
import androidx.compose.material.Surface
import androidx.compose.runtime.Composable
import androidx.compose.ui.platform.ComposeView
import androidx.compose.ui.platform.ViewCompositionStrategy
import androidx.fragment.app.Fragment
import cz.valnovia.letosdeckem.shared.analytics.AnalyticsService
import cz.valnovia.letosdeckem.shared.analytics.events.AnalyticsEvent
import cz.valnovia.letosdeckem.shared.core.utils.WindowSize
import cz.valnovia.letosdeckem.shared.core.utils.rememberWindowSizeClass
import cz.valnovia.letosdeckem.shared.ui.theme.LsdTheme
import org.koin.android.ext.android.inject

abstract class BaseFragment : Fragment() {

    val analyticsService by inject<AnalyticsService>()
    /**
     * Becomes true once an event has been logged and stays true for the rest of this instance's
     * life, so later starts pass false.
     */
    private var viewEventInitialized = false

    @Composable
    protected abstract fun FragmentContent(windowsSizeClass: WindowSize)

    /**
     * Null by default, which makes onStart skip logging.
     */
    protected open val analyticsViewEvent: AnalyticsEvent?
        get() = null

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        return ComposeView(requireContext()).apply {
            // Disposes the composition when the view tree lifecycle is destroyed, not when the
            // view is detached.
            setViewCompositionStrategy(ViewCompositionStrategy.DisposeOnViewTreeLifecycleDestroyed)
            setContent {
                val windowSizeClass = requireActivity().rememberWindowSizeClass()
                LsdTheme(
                    darkTheme = isSystemInDarkTheme()
                ) {
                    Surface {
                        FragmentContent(windowSizeClass)
                    }
                }
            }
        }
    }

    override fun onStart() {
        super.onStart()
        analyticsViewEvent?.let {
            analyticsService.logViewEvent(it, !viewEventInitialized)
            if (!viewEventInitialized) {
                viewEventInitialized = true
            }
        }
    }
}
