/*
 * Shows the stickers screen and links its UI events to navigation, image picking, analytics and
 * the storage permission. On creation it checks write-storage permission and stores a grant in
 * StickersViewModel.permissionGranted, prompting the user through a result launcher when needed.
 * Picking a photo opens a camera-or-gallery chooser dialog, logs which source was chosen, and
 * starts the returned intent through a second launcher. An OK result with a Uri becomes a Photo
 * and opens the photo editor. Tapping an existing photo opens the editor on a duplicate of it.
 */
package cz.valnovia.letosdeckem.features.stickers.presentation

import android.Manifest
import android.app.Activity
import android.content.pm.PackageManager
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.runtime.Composable
import androidx.core.content.ContextCompat
import androidx.navigation.fragment.findNavController
import com.github.drjacky.imagepicker.ImagePicker
import com.github.drjacky.imagepicker.constant.ImageProvider
import cz.valnovia.letosdeckem.MainViewModel
import cz.valnovia.letosdeckem.R
import cz.valnovia.letosdeckem.features.stickers.domain.model.Photo
import cz.valnovia.letosdeckem.features.stickers.domain.model.duplicate
import cz.valnovia.letosdeckem.features.stickers.domain.model.fromUri
import cz.valnovia.letosdeckem.shared.analytics.events.AnalyticsEvent
import cz.valnovia.letosdeckem.shared.analytics.events.NewPhotoCameraClickEvent
import cz.valnovia.letosdeckem.shared.analytics.events.NewPhotoGalleryClickEvent
import cz.valnovia.letosdeckem.shared.analytics.events.ScreenType
import cz.valnovia.letosdeckem.shared.analytics.events.ScreenViewEvent
import cz.valnovia.letosdeckem.shared.core.presentation.BaseFragment
import cz.valnovia.letosdeckem.shared.core.utils.WindowSize
import org.koin.androidx.viewmodel.ext.android.activityViewModel
import org.koin.androidx.viewmodel.ext.android.viewModel

class StickersFragment : BaseFragment() {

    /**
     * Scoped to this fragment, so the permission flag lives only as long as the fragment's view
     * model.
     */
    private val viewModel: StickersViewModel by viewModel()
    /**
     * Shared with the activity, so its state outlives this fragment.
     */
    private val mainViewModel: MainViewModel by activityViewModel()

    override fun onCreate(savedInstanceState: Bundle?) {
        // Runs before super.onCreate; the fragment is already attached here, so requireContext
        // succeeds.
        askPermissions()
        super.onCreate(savedInstanceState)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        return super.onCreateView(inflater, container, savedInstanceState)
    }

    @Composable
    override fun FragmentContent(windowSizeClass: WindowSize) {
        // The navigation object turns screen events into actions: four callbacks navigate
        // unconditionally, while photo picking and photo clicks have extra steps.
        StickersScreen(
            viewModel,
            mainViewModel,
            object : StickersScreenNavigation {

                override fun onManageUsersClick() {
                    findNavController().navigate(StickersFragmentDirections.toManageUsers())
                }
                override fun onRegistrationClick() {
                    findNavController().navigate(StickersFragmentDirections.toRegistration())
                }
                override fun onForgottenPasswordClick() {
                    findNavController().navigate(StickersFragmentDirections.toForgottenPassword())
                }
                override fun onLoginClick() {
                    findNavController().navigate(StickersFragmentDirections.toLogin())
                }
                override fun onPickPhotoClick() {
                    ImagePicker.with(requireActivity())
                        .provider(ImageProvider.BOTH)
                        .setMultipleAllowed(false)
                        .createIntentFromDialog { intent ->
                            val imageProvider = intent.getSerializableExtra("extra.image_provider") as ImageProvider
                            if (imageProvider == ImageProvider.CAMERA) {
                                analyticsService.logEvent(NewPhotoCameraClickEvent())
                            } else if (imageProvider == ImageProvider.GALLERY) {
                                analyticsService.logEvent(NewPhotoGalleryClickEvent())
                            }
                            // The picker's result comes back in the launcher callback below.
                            launcher.launch(intent)
                        }
                }
                override fun onPhotoClick(photo: Photo) {
                    // Navigate only while the stickers screen is still the current destination
                    if (findNavController().currentDestination?.id == R.id.nav_stickers) {
                        findNavController().navigate(
                            StickersFragmentDirections.toPhotoEditor(photo.duplicate())
                        )
                    }
                }
            }
        )
    }

    /**
     * Each read builds a new ScreenViewEvent for the stickers screen type.
     */
    override val analyticsViewEvent: AnalyticsEvent get() {
        return ScreenViewEvent(ScreenType.STICKERS)
    }

    /**
     * Registered in a property initializer because Activity Result launchers must be created
     * before the fragment reaches the CREATED state.
     */
    private val launcher = registerForActivityResult(
        ActivityResultContracts.StartActivityForResult()
    ) { result ->
        if (result.resultCode == Activity.RESULT_OK) {
            // result.data?.data is the picked image Uri; when it is missing, photo stays null and
            // nothing navigates.
            val photo = result.data?.data?.let {Photo.fromUri(requireContext(), it)}

            if (photo != null) {
                findNavController().navigate(StickersFragmentDirections.toPhotoEditor(photo))
            }
        }
    }

    /**
     * Also registered at construction time, which lets askPermissions launch it from onCreate.
     */
    private val requestPermissionLauncher = registerForActivityResult(
        ActivityResultContracts.RequestPermission()
    ) { isGranted ->
        if (isGranted) viewModel.permissionGranted = true
    }

    /**
     * An existing grant sets the flag at once without a prompt; otherwise the system dialog's
     * answer arrives in requestPermissionLauncher's callback.
     */
    private fun askPermissions() {
        when {
            ContextCompat.checkSelfPermission(
                requireContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE
            ) == PackageManager.PERMISSION_GRANTED -> { viewModel.permissionGranted = true }

            else -> { requestPermissionLauncher.launch(Manifest.permission.WRITE_EXTERNAL_STORAGE) }
        }
    }
}
