package cz.valnovia.letosdeckem.features.photoeditor.presentation

import androidx.compose.material.Icon
import androidx.compose.material.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.painterResource

import androidx.lifecycle.lifecycleScope
import androidx.navigation.fragment.findNavController

import cz.valnovia.letosdeckem.R

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Composable bin button that deletes the current photo and returns to the previous screen.
 */
class PhotoEditorDeleteButton(private val fragment: PhotoEditorFragment) {
    @Composable
    operator fun invoke() = TextButton(
            onClick = {
                fragment.viewLifecycleOwner.lifecycleScope.launch {
                    // delete photo
                    withContext(Dispatchers.IO) { fragment.viewModel.deletePhoto() }
                    // get back
                    fragment.findNavController().navigateUp()
                }
            },
            content = { Icon(painterResource(R.drawable.ic_delete), null, tint = SelectableTint) }
    )
}
