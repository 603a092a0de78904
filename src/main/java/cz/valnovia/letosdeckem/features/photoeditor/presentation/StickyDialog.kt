/*
 * Shows a Material AlertDialog with textPrimary as its title in body18, textSecondary as its text
 * in body17, and one OK button that calls onClick. The empty onDismissRequest ignores outside taps
 * and Back, so onClick must take the dialog out of composition.
 */
package cz.valnovia.letosdeckem.features.photoeditor.presentation

import androidx.compose.material.AlertDialog
import androidx.compose.material.Text
import androidx.compose.material.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import cz.valnovia.letosdeckem.R
import cz.valnovia.letosdeckem.shared.ui.theme.LsdTheme

/**
 * A dialog that only its button closes.
 */
@Composable
internal fun StickyDialog(textPrimary: String, textSecondary: String, onClick: () -> Unit) {
    AlertDialog(
        onDismissRequest = { },
        confirmButton = { TextButton(onClick = onClick) { Text(stringResource(R.string.general_ok)) } },
        title = { Text(textPrimary, style = LsdTheme.typography.body18) },
        text = { Text(textSecondary, style = LsdTheme.typography.body17) }
    )
}
