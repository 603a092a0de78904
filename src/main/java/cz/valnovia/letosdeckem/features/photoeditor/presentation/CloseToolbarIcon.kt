/*
 * Close icon for the editor's top bar. Tapping it runs CloseAction, which either navigates up or
 * opens the themed delete dialog.
 */
package cz.valnovia.letosdeckem.features.photoeditor.presentation

import androidx.compose.foundation.layout.RowScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource

import cz.valnovia.letosdeckem.R
import cz.valnovia.letosdeckem.shared.ui.views.ToolbarIcon

@Composable
internal fun RowScope.CloseToolbarIcon(fragment: PhotoEditorFragment) {
    ToolbarIcon(
        R.drawable.ic_close,
        stringResource(R.string.general_close),
        CloseAction(fragment)
    )
}
