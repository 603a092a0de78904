/*
 * Two Compose input fields with the same themed look: a rectangular Material TextField whose label
 * comes from a string resource, and below it either an alert row or an empty gap. Neither field
 * keeps its own text; the caller passes value and must write back what onValueChange delivers, or
 * typing has no visible effect. The nullable error resource id drives both the field's isError
 * styling and the message row, so one argument keeps the two in step. The password variant adds a
 * show/hide toggle held in a MutableState that switches the text masking.
 */
package cz.valnovia.letosdeckem.shared.ui.views

import androidx.annotation.StringRes
import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.ZeroCornerSize
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material.IconButton
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Text
import androidx.compose.material.TextField
import androidx.compose.material.TextFieldDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.ColorFilter
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.text.input.VisualTransformation
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import cz.valnovia.letosdeckem.R
import cz.valnovia.letosdeckem.shared.ui.theme.LsdTheme
import cz.valnovia.letosdeckem.shared.ui.theme.OrangeDarker

/**
 * Caller picks singleLine and keyboardOptions, which makes this field suit any non-password input;
 * pass a string resource id as error to show it, or null for the normal state.
 */
@Composable
fun LsdTextField(
    @StringRes labelStringResId: Int,
    value: String,
    onValueChange: (String) -> Unit,
    @StringRes error: Int?,
    modifier: Modifier,
    singleLine: Boolean,
    keyboardOptions: KeyboardOptions,
    keyboardActions: KeyboardActions = KeyboardActions(),
    enabled: Boolean = true
) {
    // The caller's modifier sizes and places the whole column, not the TextField itself, which
    // just fills the column's width.
    Column(
        modifier = modifier,
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        // Each corner of the theme's medium shape is replaced by ZeroCornerSize, so the field is a
        // plain rectangle whatever corners the theme defines. When disabled, the background keeps
        // its colour at 0.3 alpha instead of switching to another colour. The text uses the
        // theme's textInput style with letter spacing tightened to -0.41sp.
        TextField(
            value = value,
            onValueChange = onValueChange,
            modifier = Modifier
                .fillMaxWidth(),
            enabled = enabled,
            textStyle = LsdTheme.typography.textInput.copy(letterSpacing = (-0.41f).sp),
            label = { Text(text = stringResource(id = labelStringResId)) },
            isError = error != null,
            keyboardOptions = keyboardOptions,
            singleLine = singleLine,
        shape = MaterialTheme.shapes.medium.copy(
            bottomEnd = ZeroCornerSize,
            bottomStart = ZeroCornerSize,
            topEnd = ZeroCornerSize,
            topStart = ZeroCornerSize
        ),
            keyboardActions = keyboardActions,
            colors = TextFieldDefaults.textFieldColors(
            backgroundColor = if (enabled) LsdTheme.colors.textInputBackground else LsdTheme.colors.textInputBackground.copy(
                alpha = 0.3f
            ),
                cursorColor = LsdTheme.colors.textInput,
                focusedIndicatorColor = LsdTheme.colors.textInput,
                unfocusedIndicatorColor = LsdTheme.colors.textInputBackground,
                focusedLabelColor = LsdTheme.colors.textInputHint,
                unfocusedLabelColor = LsdTheme.colors.textInputHint,
            )
        )
        // With no error a fixed 19dp spacer is laid out instead of the message row, so the column
        // still has a gap under the field. Whether the two heights match depends on label14's line
        // height and the 14dp icon.
        if (error != null) {
            Row(
                horizontalArrangement = Arrangement.Start,
                verticalAlignment = Alignment.CenterVertically
            ) {
                // The icon takes 14dp plus 2dp padding on each side, 18dp in total, before the
                // message text. Its description is a literal string, not a resource.
                Image(
                    painter = painterResource(id = R.drawable.ic_alert),
                    contentDescription = "Chyba",
                    modifier = Modifier
                        .padding(horizontal = 2.dp)
                        .width(14.dp),
                )
                // Inside this branch error is smart-cast to a non-null Int, so it can go straight
                // to stringResource.
                Text(
                    text = stringResource(id = error),
                    style = LsdTheme.typography.label14.copy(color = LsdTheme.colors.basicRed)
                )
            }
        } else {
            Spacer(modifier = Modifier.height(19.dp))
        }
    }
}

/**
 * Single-line entry and the Password keyboard type are fixed here and can't be overridden. By
 * default visibility is remembered within this call site and starts hidden. Passing a hoisted
 * MutableState lets the caller read or reset it, or share one state between fields such as a
 * password and its confirmation.
 */
@Composable
fun LsdPasswordField(
    @StringRes labelStringResId: Int,
    value: String,
    onValueChange: (String) -> Unit,
    @StringRes error: Int?,
    modifier: Modifier,
    keyboardActions: KeyboardActions = KeyboardActions(),
    enabled: Boolean = true,
    visibility: MutableState<Boolean> = remember { mutableStateOf(false) },
) {
    Column(
        modifier = modifier,
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        // Tapping the trailing icon flips visibility.value. That recomposes the field, which swaps
        // both the icon (crossed eye with a hide label when visible) and visualTransformation
        // between None and PasswordVisualTransformation. Only the display changes, never the
        // value.
        TextField(
            value = value,
            onValueChange = onValueChange,
            modifier = Modifier
                .fillMaxWidth(),
            enabled = enabled,
            textStyle = LsdTheme.typography.textInput.copy(letterSpacing = (-0.41f).sp),
            label = { Text(text = stringResource(id = labelStringResId)) },
            trailingIcon = {
                val icon = if (visibility.value) painterResource(R.drawable.ic_visibility_crossed) else painterResource(
                    R.drawable.ic_visibility
                )
                val iconDescription = if (visibility.value) stringResource(id = R.string.accessibility_hide_password)
                else stringResource(id = R.string.accessibility_show_password)
                IconButton(
                    onClick = { visibility.value = !visibility.value }
                ) {
                    // The icon is always tinted OrangeDarker, whatever the enabled or error state.
                    Image(
                        painter = icon,
                        contentDescription = iconDescription,
                        colorFilter = ColorFilter.tint(color = OrangeDarker)
                    )
                }
            },
            isError = error != null,
            visualTransformation = if (visibility.value) VisualTransformation.None else PasswordVisualTransformation(),
            keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Password),
            singleLine = true,
            shape = MaterialTheme.shapes.medium.copy(
                bottomEnd = ZeroCornerSize,
                bottomStart = ZeroCornerSize,
                topEnd = ZeroCornerSize,
                topStart = ZeroCornerSize
            ),
            keyboardActions = keyboardActions,
            colors = TextFieldDefaults.textFieldColors(
                backgroundColor = if (enabled) LsdTheme.colors.textInputBackground else LsdTheme.colors.textInputBackground.copy(
                    alpha = 0.3f
                ),
                cursorColor = LsdTheme.colors.textInput,
                focusedIndicatorColor = LsdTheme.colors.textInput,
                unfocusedIndicatorColor = LsdTheme.colors.textInputBackground,
                focusedLabelColor = LsdTheme.colors.textInputHint,
                unfocusedLabelColor = LsdTheme.colors.textInputHint,
            )
        )
        // The error row and the 19dp spacer below repeat LsdTextField's layout, so a change to one
        // field's error area should be mirrored in the other.
        if (error != null) {
            Row(
                horizontalArrangement = Arrangement.Start,
                verticalAlignment = Alignment.CenterVertically
            ) {
                Image(
                    painter = painterResource(id = R.drawable.ic_alert),
                    contentDescription = "Chyba",
                    modifier = Modifier
                        .padding(horizontal = 2.dp)
                        .width(14.dp),
                )
                // The message uses label14 recoloured with the theme's basicRed.
                Text(
                    text = stringResource(id = error),
                    style = LsdTheme.typography.label14.copy(color = LsdTheme.colors.basicRed)
                )
            }
        } else {
            Spacer(modifier = Modifier.height(19.dp))
        }
    }
}
