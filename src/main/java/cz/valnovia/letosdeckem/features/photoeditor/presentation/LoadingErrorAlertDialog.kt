/*
 * Shows the editor's loading-error dialog with a confirm action and a button that leaves the
 * editor.
 */
package cz.valnovia.letosdeckem.features.photoeditor.presentation

import androidx.compose.material.AlertDialog
import androidx.compose.runtime.Composable

internal class LoadingErrorAlertDialog(
    private val fragment: PhotoEditorFragment
) {

    @Composable
    operator fun invoke() {
        AlertDialog(
            onDismissRequest = {},
            confirmButton = { AlertDialogConfirmContent(fragment)() },
            dismissButton = { LeaveEditorButton(fragment)() },
            title = ComposableSingletonsPhotoEditorFragment.errorTitle,
            text = ComposableSingletonsPhotoEditorFragment.errorText
        )
    }
}
