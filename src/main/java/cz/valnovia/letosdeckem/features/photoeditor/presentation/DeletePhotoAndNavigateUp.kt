package cz.valnovia.letosdeckem.features.photoeditor.presentation

import androidx.navigation.fragment.findNavController

/**
 * If deletePhoto throws, navigateUp never runs and the editor stays open.
 */
internal suspend fun deletePhotoAndNavigateUp(fragment: PhotoEditorFragment) {
    fragment.viewModel.deletePhoto()
    fragment.findNavController().navigateUp()
}
