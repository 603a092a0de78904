/*
 * Hides the disclaimer by setting the given visibility flag to false.
 */
package cz.valnovia.letosdeckem.features.map.presentation

import androidx.compose.runtime.MutableState

private fun ScaffoldDisclaimerDismiss(
    isDisclaimerVisible: MutableState<Boolean>,
) {
    isDisclaimerVisible.value = false
}
