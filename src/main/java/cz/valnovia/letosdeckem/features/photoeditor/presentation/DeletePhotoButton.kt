/*
 * Confirm button of the delete dialog. A tap launches DeletePhotoAction, which deletes the photo
 * in the view lifecycle scope and then navigates up.
 */
package cz.valnovia.letosdeckem.features.photoeditor.presentation

import androidx.compose.material.Text
import androidx.compose.material.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource

import cz.valnovia.letosdeckem.R

@Composable
internal fun DeletePhotoButton(fragment: PhotoEditorFragment) {
    TextButton(onClick = DeletePhotoAction(fragment)) {
        Text(text = stringResource(R.string.delete_action))
    }
}
