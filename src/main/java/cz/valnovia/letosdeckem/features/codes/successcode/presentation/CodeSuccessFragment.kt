/*
 * Hosts the code success screen and turns its navigation callbacks into actions: closing navigates
 * up, and taking a photo opens an image picker. The picker's intent is started through an activity
 * result launcher that is registered when the fragment is constructed. When a single pick
 * succeeds, its URI is turned into a Photo, which is passed to the photo editor destination.
 */
package cz.valnovia.letosdeckem.features.codes.successcode.presentation

import android.app.Activity
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.runtime.Composable
import androidx.navigation.fragment.findNavController

import com.github.drjacky.imagepicker.ImagePicker
import com.github.drjacky.imagepicker.constant.ImageProvider

import cz.valnovia.letosdeckem.features.stickers.domain.model.Photo
import cz.valnovia.letosdeckem.features.stickers.domain.model.fromUri
import cz.valnovia.letosdeckem.shared.core.presentation.BaseFragment
import cz.valnovia.letosdeckem.shared.core.utils.WindowSize

class CodeSuccessFragment : BaseFragment() {

    /**
     * Registered in a property initializer so that registration happens before the fragment
     * starts, as the Activity Result API requires.
     */
    private val launcher = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
        if (result.resultCode == Activity.RESULT_OK) {
            // A result without an intent or URI is ignored, as is a URI that Photo.fromUri turns
            // into null.
            val uri = result.data?.data ?: return@registerForActivityResult

            val photo = Photo.fromUri(requireContext(), uri) ?: return@registerForActivityResult

            val action = CodeSuccessFragmentDirections.toNavPhotoEditor(photo)
            findNavController().navigate(action)
        }
    }

    @Composable
    override fun FragmentContent(windowSizeClass: WindowSize) {
        CodeSuccessScreen(object : CodeSuccessScreenNavigation {
            override fun onCloseClick() {
                findNavController().navigateUp()
            }

            override fun onTakePhotoClick() {
                // Lets the user choose camera or gallery, limited to one image, and passes the
                // resulting intent to the launcher.
                ImagePicker.with(requireActivity())
                    .provider(ImageProvider.BOTH)
                    .setMultipleAllowed(false)
                    .createIntentFromDialog { it.let(launcher::launch) }
            }
        })
    }
}
