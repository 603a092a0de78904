package cz.valnovia.letosdeckem.features.photoeditor.presentation

import androidx.compose.material.TextButton
import androidx.compose.runtime.Composable

/**
 * Confirm button of the editor's dialog: it closes the dialog and keeps the screen.
 */
internal class AlertDialogConfirmContent(private val fragment: PhotoEditorFragment) {

    @Composable
    operator fun invoke() {
        TextButton(
            onClick = PhotoEditorDialogReset(fragment),
            content = ComposableSingletonsPhotoEditorFragment.okButtonText
        )
    }
}
