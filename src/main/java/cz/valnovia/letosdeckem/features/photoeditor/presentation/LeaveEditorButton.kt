/*
 * Renders a text button that pops the fragment's navigation back stack, leaving the editor, with a
 * shared composable as its label.
 */
package cz.valnovia.letosdeckem.features.photoeditor.presentation

import androidx.compose.material.TextButton
import androidx.compose.runtime.Composable
import androidx.navigation.fragment.findNavController

internal class LeaveEditorButton(
    private val fragment: PhotoEditorFragment
) {

    @Composable
    operator fun invoke() {
        TextButton(
            onClick = { fragment.findNavController().popBackStack() },
            content = ComposableSingletonsPhotoEditorFragment.okButtonText
        )
    }
}
