/*
 * Supplies the fragment's argument bundle on demand and throws an IllegalStateException naming the
 * fragment when no arguments were set.
 */
package cz.valnovia.letosdeckem.features.photoeditor.presentation

import android.os.Bundle

import androidx.fragment.app.Fragment

internal class NavArgsProvider(
    private val fragment: Fragment
) : Function0<Bundle> {
    override fun invoke(): Bundle {
        return fragment.arguments ?: throw IllegalStateException("Fragment ${fragment} has null arguments")
    }
}
