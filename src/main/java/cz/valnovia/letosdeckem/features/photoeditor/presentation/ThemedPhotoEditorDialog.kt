/*
 * Wraps the delete dialog in LsdTheme, using the system dark-mode setting; CloseAction sets this
 * as dialogWrap's content.
 */
package cz.valnovia.letosdeckem.features.photoeditor.presentation

import androidx.compose.foundation.isSystemInDarkTheme
import androidx.compose.runtime.Composable

import cz.valnovia.letosdeckem.shared.ui.theme.LsdTheme

@Composable
internal fun ThemedPhotoEditorDialog(fragment: PhotoEditorFragment) {
    LsdTheme(isSystemInDarkTheme()) {
        PhotoEditorDialog(fragment)
    }
}
