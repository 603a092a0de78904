package cz.valnovia.letosdeckem.features.photoeditor.presentation

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import cz.valnovia.letosdeckem.R

/**
 * The parts of the editor's image loading error dialog: the button label, the title and the text.
 */
internal object ComposableSingletonsPhotoEditorFragment {

    val okButtonText: @Composable RowScope.() -> Unit = {
        Text(stringResource(R.string.general_ok))
    }

    val errorTitle: @Composable () -> Unit = {
        Text(stringResource(R.string.photoeditor_dialog_error_title))
    }

    val errorText: @Composable () -> Unit = {
        Text(stringResource(R.string.photoeditor_dialog_error_text))
    }
}
