/*
 * Supplies a fragment's host activity lazily; requireActivity throws IllegalStateException while
 * the fragment is unattached.
 */
package cz.valnovia.letosdeckem.features.photoeditor.presentation

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity

internal class ActivityOwnerProducer(
    private val fragment: Fragment
) : Function0<FragmentActivity> {
    override fun invoke(): FragmentActivity {
        return fragment.requireActivity()
    }
}
