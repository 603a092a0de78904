/*
 * Lazily resolves a PhotoEditorViewModel through Koin each time it is invoked. The store comes
 * from ownerProducer at call time, so the ViewModel lives as long as that owner; given
 * ActivityOwnerProducer, that owner is the host activity, and fragments of that activity share one
 * instance. Dependencies resolve from the fragment's Koin scope with the optional qualifier and
 * parameters.
 */
package cz.valnovia.letosdeckem.features.photoeditor.presentation

import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelStoreOwner
import androidx.lifecycle.viewmodel.CreationExtras

import org.koin.android.ext.android.getKoinScope
import org.koin.viewmodel.resolveViewModel
import org.koin.core.annotation.KoinInternalApi
import org.koin.core.parameter.ParametersHolder
import org.koin.core.qualifier.Qualifier

@OptIn(KoinInternalApi::class)
internal class ActivityViewModelProvider(
    private val fragment: Fragment,
    private val qualifier: Qualifier?,
    private val ownerProducer: Function0<ViewModelStoreOwner>,
    private val extrasProducer: Function0<CreationExtras>?,
    private val parameters: Function0<ParametersHolder>?
) : Function0<ViewModel> {

    override fun invoke(): ViewModel {
        val viewModelStore = ownerProducer().viewModelStore
        // Caller-supplied extras take precedence; otherwise the fragment's default creation extras
        // are used.
        val defaultExtras = extrasProducer?.invoke() ?: fragment.defaultViewModelCreationExtras
        return resolveViewModel(
            PhotoEditorViewModel::class,
            viewModelStore,
            extras = defaultExtras,
            qualifier = qualifier,
            scope = fragment.getKoinScope(),
            parameters = parameters
        )
    }
}
