package cz.valnovia.letosdeckem

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import androidx.core.splashscreen.SplashScreen.Companion.installSplashScreen
import androidx.core.view.ViewCompat
import androidx.core.view.WindowCompat
import androidx.core.view.WindowInsetsCompat
import androidx.core.view.isVisible
import androidx.lifecycle.lifecycleScope
import androidx.navigation.NavController
import androidx.navigation.NavDestination
import androidx.navigation.NavGraph
import androidx.navigation.NavInflater
import androidx.navigation.fragment.findNavController
import androidx.navigation.ui.setupWithNavController
import cz.valnovia.decko.api.GuiNotification
import cz.valnovia.letosdeckem.databinding.ActivityMainBinding
import cz.valnovia.letosdeckem.shared.dpcore.workers.SynchronizationManager
import cz.valnovia.letosdeckem.shared.networking.ConnectivityObserver
import cz.valnovia.letosdeckem.shared.networking.DeviceUuidFactory
import cz.valnovia.letosdeckem.utils.ApplicationStateObserver
import cz.valnovia.letosdeckem.utils.RatingHelper
import java.util.LinkedList
import java.util.Queue
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach
import org.koin.android.ext.android.inject
import org.koin.androidx.viewmodel.ext.android.viewModel

/**
 * Main activity of the application which inflates the main layout [binding]
 */
class MainActivity : AppCompatActivity() {
    private lateinit var binding: ActivityMainBinding

    protected val guiNotifications: Queue<GuiNotification> = LinkedList()

    private val appStateObserver: ApplicationStateObserver by inject()

    private val connectivityObserver: ConnectivityObserver by inject()

    private val synchronizationManager: SynchronizationManager by inject()

    private val ratingHelper: RatingHelper by inject()

    private val mainViewModel: MainViewModel by viewModel()

    private val uuidFactory: DeviceUuidFactory by inject()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        installSplashScreen()
        // Turning off decor fitting lets content draw behind the system bars, so the insets
        // listeners in setupWindowInsets must supply the spacing instead.
        WindowCompat.setDecorFitsSystemWindows(window, false)
        // The binding is inflated and set as content before the setup calls run, because the nav
        // host fragment and the bottom navigation views they use come from this layout.
        binding = ActivityMainBinding.inflate(layoutInflater)
        setContentView(binding.root)
        setupConnectivityObserver()
        setupAppStateObserver()
        setupBottomNavigationView()
        setupNavController()
        setupWindowInsets()
        setupRating()
    }

    private fun setupConnectivityObserver() {
        // Each connectivity status emitted by the observer is forwarded to the view model;
        // collection runs in lifecycleScope, so it stops when the activity is destroyed.
        connectivityObserver.observe()
            .onEach { status: ConnectivityObserver.Status ->
                mainViewModel.updateConnectionStatus(
                    status
                )
            }.launchIn(lifecycleScope)
    }

    private fun setupAppStateObserver() {
        // Registering on the activity lifecycle lets the observer receive this activity's
        // lifecycle events.
        lifecycle.addObserver(appStateObserver)
    }

    private fun setupWindowInsets() {
        // Returning CONSUMED keeps the bottom navigation from applying any window insets to
        // itself.
        ViewCompat.setOnApplyWindowInsetsListener(binding.bottomNavigation) { _, _ ->
            WindowInsetsCompat.CONSUMED
        }
        // Only navigation-bar insets pad the container; for example, a bottom navigation bar inset
        // of 48 px becomes a bottom padding of 48 px.
        ViewCompat.setOnApplyWindowInsetsListener(binding.container) { _, windowsInsets ->
            val insets = windowsInsets.getInsets(WindowInsetsCompat.Type.navigationBars())
            binding.container.setPadding(
                insets.left,
                insets.top,
                insets.right,
                insets.bottom
            )
            // The insets are returned unconsumed, so the container's children still receive them.
            windowsInsets
        }
    }

    private fun setupBottomNavigationView() {
    }

    /**
     * On every destination change, the bottom navigation wrapper is hidden when the new
     * destination's id is in this array.
     */
    private val destinationIdsWithoutBottomNavigation = arrayOf(
        R.id.nav_onboarding,
        R.id.nav_manage_users,
        R.id.nav_code_success,
        R.id.nav_login,
        R.id.nav_registration,
        R.id.nav_forgotten_password,
        R.id.nav_photo_editor,
        R.id.nav_location_detail,
    )

    private fun setupNavController() {
        // The non-null assertion throws if the layout has no fragment with this id.
        val navHostFragment = supportFragmentManager.findFragmentById(R.id.nav_host_fragment)!!
        val navController = navHostFragment.findNavController()
        val inflater: NavInflater = navController.navInflater
        val graph: NavGraph = inflater.inflate(R.navigation.main)
        // The map becomes the start destination only when onboarding can be skipped and the first
        // synchronization is done; every other combination starts at onboarding.
        if (mainViewModel.shouldSkipOnboarding(applicationContext)) {
            if (mainViewModel.isFirstSynchronizationDone(applicationContext)) {
                // synchronization has been done
                graph.setStartDestination(R.id.nav_map)
            } else {
                // first synchronization has not been done yet
                graph.setStartDestination(R.id.nav_onboarding)
            }
        } else {
            graph.setStartDestination(R.id.nav_onboarding)
        }
        // The start destination is set on the graph before setGraph, so navigation begins there,
        // with no start arguments.
        navController.setGraph(graph, null)
        navController.addOnDestinationChangedListener { _: NavController, navDestination: NavDestination, _: Bundle? ->
            binding.bottomNavWrapper.isVisible = navDestination.id !in destinationIdsWithoutBottomNavigation
        }
        // This links the bottom navigation items to the controller, so selecting an item navigates
        // and the selected item follows the current destination.
        binding.bottomNavigation.setupWithNavController(navController)
    }

    private fun setupRating() {
        // The rating helper is handed this activity instance.
        ratingHelper.setActivity(this)
    }
}
