/*
 * Wraps the loading-error dialog in the app theme, picking dark or light from the system setting
 * when it composes.
 */
package cz.valnovia.letosdeckem.features.photoeditor.presentation

import androidx.compose.foundation.isSystemInDarkTheme
import androidx.compose.runtime.Composable

import cz.valnovia.letosdeckem.shared.ui.theme.LsdTheme

internal class PhotoEditorThemeContent(
    private val fragment: PhotoEditorFragment
) {

    @Composable
    operator fun invoke() {
        LsdTheme(isSystemInDarkTheme()) {
            LoadingErrorAlertDialog(fragment)()
        }
    }
}
