/*
 * Closes the photo editor: it navigates up at once when changes are saved, and otherwise shows a
 * themed dialog instead.
 */
package cz.valnovia.letosdeckem.features.photoeditor.presentation

import androidx.navigation.fragment.findNavController

internal class CloseAction(private val fragment: PhotoEditorFragment) : (() -> Unit) {
    override fun invoke() {
        if (fragment.changesSaved) {
            fragment.findNavController().navigateUp()
            return
        }

        // With unsaved changes the dialog is composed into the fragment's dialogWrap host, and no
        // navigation happens yet.
        fragment.binding.dialogWrap.setContent {
            ThemedPhotoEditorDialog(fragment)
        }
    }
}
