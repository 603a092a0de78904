/*
 * Compose text button that shows the delete icon tinted with SelectableTint and passes clicks to a
 * DeletePhotoAction built for the editor fragment.
 */
package cz.valnovia.letosdeckem.features.photoeditor.presentation

import androidx.compose.material.Icon
import androidx.compose.material.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.painterResource

import cz.valnovia.letosdeckem.R

class PhotoEditorDeleteButton(private val fragment: PhotoEditorFragment) {
    /**
     * Because invoke is an operator, composable callers emit the button by calling an instance
     * like a function.
     */
    @Composable
    operator fun invoke() = TextButton(
            // delete photo, then get back
            onClick = DeletePhotoAction(fragment),
            content = { Icon(painterResource(R.drawable.ic_delete), null, tint = SelectableTint) }
    )
}
