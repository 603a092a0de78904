package cz.valnovia.letosdeckem.features.photoeditor.presentation

import androidx.lifecycle.lifecycleScope
import kotlinx.coroutines.launch

internal class DeletePhotoAction(private val fragment: PhotoEditorFragment) : (() -> Unit) {
    override fun invoke() {
        // Deletes the photo and then navigates, without blocking the calling thread.
        fragment.viewLifecycleOwner.lifecycleScope.launch { deletePhotoAndNavigateUp(fragment) }
    }
}
