/*
 * Top app bar of the editor, showing the editor title and a single close icon whose tap goes
 * through CloseAction.
 */
package cz.valnovia.letosdeckem.features.photoeditor.presentation

import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource

import cz.valnovia.letosdeckem.R
import cz.valnovia.letosdeckem.shared.ui.views.LsdTopAppBar

@Composable
internal fun PhotoEditorTopBar(fragment: PhotoEditorFragment) {
    LsdTopAppBar(
        title = stringResource(R.string.photoeditor_title),
        actions = {
            CloseToolbarIcon(fragment)
        }
    )
}
