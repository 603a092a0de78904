/*
 * Marks the map as loaded by setting the given flag to true.
 */
package cz.valnovia.letosdeckem.features.map.presentation

import androidx.compose.runtime.MutableState

private fun ScaffoldMapLoaded(
    isMapLoaded: MutableState<Boolean>,
) {
    isMapLoaded.value = true
}
