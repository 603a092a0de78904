/*
 * Shared dialogs: a blocking loading dialog with no content, and an alert that shows an error
 * message with a single OK button.
 */
package cz.valnovia.letosdeckem.shared.core.presentation

import androidx.compose.material.AlertDialog
import androidx.compose.material.Text
import androidx.compose.material.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.window.Dialog
import androidx.compose.ui.window.DialogProperties
import cz.valnovia.letosdeckem.shared.ui.theme.LsdTheme
import cz.valnovia.letosdeckem.shared.ui.theme.BlueDarker

@Composable
fun LoadingDialog() {
    // Back press and outside taps are disabled and onDismissRequest does nothing, so the dialog
    // stays until the caller stops composing it.
    Dialog(
        onDismissRequest = {},
        DialogProperties(dismissOnBackPress = false, dismissOnClickOutside = false),
    ) {
    }
}

@Composable
fun CommonErrorDialog(
    errorText: String?,
    onCloseClick: () -> Unit,
) {
    // Dismissal requests are ignored, so only the OK button, through onCloseClick, closes it; a
    // null errorText shows a fixed fallback message.
    AlertDialog(
        onDismissRequest = {},
        text = {
            Text(
                text = errorText ?: "Neznámá chyba",
                style = LsdTheme.typography.body18.copy(color = BlueDarker),
            )
        },
        confirmButton = {
            TextButton(
                onClick = { onCloseClick() },
            ) {
                Text("OK")
            }
        },
    )
}
