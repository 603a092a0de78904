/*
 * Dismiss button of the delete dialog, labelled with the general back string. Its click handler is
 * a PhotoEditorDialogReset built for the same fragment.
 */
package cz.valnovia.letosdeckem.features.photoeditor.presentation

import androidx.compose.material.Text
import androidx.compose.material.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource

import cz.valnovia.letosdeckem.R

@Composable
internal fun DialogDismissButton(fragment: PhotoEditorFragment) {
    TextButton(onClick = PhotoEditorDialogReset(fragment)) {
        Text(text = stringResource(R.string.general_back))
    }
}
