/*
 * Deletes the current photo on the IO dispatcher and then leaves the editor.
 */
package cz.valnovia.letosdeckem.features.photoeditor.presentation

import androidx.navigation.fragment.findNavController
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun deletePhotoAndNavigateUp(fragment: PhotoEditorFragment) {
    withContext(Dispatchers.IO) { fragment.viewModel.deletePhoto() }
    // This line is reached only after deletePhoto has returned, because withContext suspends until
    // it completes.
    fragment.findNavController().navigateUp()
}
