/*
 * Closes the editor dialog by replacing the dialog host's content with an empty composable.
 */
package cz.valnovia.letosdeckem.features.photoeditor.presentation

class PhotoEditorDialogReset(private val fragment: PhotoEditorFragment) : () -> Unit {
    override fun invoke() {
        // close dialog
        fragment.binding.dialogWrap.setContent {}
    }
}
