package cz.valnovia.letosdeckem.features.photoeditor.presentation

import kotlinx.coroutines.runBlocking

internal class DeletePhotoAction(private val fragment: PhotoEditorFragment) : (() -> Unit) {
    override fun invoke() {
        // Blocks the calling thread until the photo is deleted and navigation has run.
        runBlocking { deletePhotoAndNavigateUp(fragment) }
    }
}
