package cz.valnovia.letosdeckem.features.photoeditor.presentation

/**
 * Back button action of the dialog; the photo is kept.
 */
internal class DismissDialogAction(private val fragment: PhotoEditorFragment) : (() -> Unit) {
    override fun invoke() {
        // Replaces the dialog with empty content, which hides it
        fragment.binding.dialogWrap.setContent { }
    }
}
