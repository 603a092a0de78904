/*
 * Builds the alert that CloseAction shows when changes are unsaved. Its confirm slot holds
 * DeletePhotoButton and its dismiss slot holds DialogDismissButton, and its title and body come
 * from string resources.
 */
package cz.valnovia.letosdeckem.features.photoeditor.presentation

import androidx.compose.material.AlertDialog
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource

import cz.valnovia.letosdeckem.R

@Composable
internal fun PhotoEditorDialog(fragment: PhotoEditorFragment) {
    // onDismissRequest does nothing, so tapping outside the dialog or pressing back leaves it
    // open.
    AlertDialog(
        onDismissRequest = { },
        confirmButton = {
            DeletePhotoButton(fragment)
        },
        dismissButton = {
            DialogDismissButton(fragment)
        },
        title = {
            Text(text = stringResource(R.string.photoeditor_dialog_delete_title))
        },
        text = {
            Text(text = stringResource(R.string.photoeditor_dialog_delete_text))
        }
    )
}
