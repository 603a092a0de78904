/*
 * Composable wrapper that renders the fragment's ImageLoadingError content.
 */
package cz.valnovia.letosdeckem.features.photoeditor.presentation

import androidx.compose.runtime.Composable

@Composable
internal fun ImageLoadingErrorContent(fragment: PhotoEditorFragment) {
    fragment.ImageLoadingError()
}
