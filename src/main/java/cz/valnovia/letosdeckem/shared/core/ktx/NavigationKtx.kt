/*
 * Reports whether a destination is on the back stack by treating any exception from
 * getBackStackEntry as absent.
 */
package cz.valnovia.letosdeckem.shared.core.ktx

import androidx.annotation.IdRes
import androidx.navigation.NavController

fun NavController.isFragmentInBackStack(
    @IdRes destinationId: Int,
): Boolean = try {
    getBackStackEntry(destinationId)
    true
} catch (e: Exception) {
    false
}
