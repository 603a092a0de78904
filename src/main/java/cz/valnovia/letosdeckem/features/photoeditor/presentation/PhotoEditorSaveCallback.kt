/*
 * Receives the photo editor's rendered bitmap, stores it through the fragment's view model and
 * then leaves the screen; a render failure shows the fragment's render error instead.
 */
package cz.valnovia.letosdeckem.features.photoeditor.presentation

import android.graphics.Bitmap

import androidx.navigation.fragment.findNavController

import ja.burhanrashid52.photoeditor.OnSaveBitmap

import kotlinx.coroutines.runBlocking

class PhotoEditorSaveCallback(private val fragment: PhotoEditorFragment) : OnSaveBitmap {
    override fun onBitmapReady(saveBitmap: Bitmap?) {
        // A null bitmap is ignored, so nothing is saved and no navigation happens.
        saveBitmap?.let {
            // runBlocking holds the calling thread until saveImage returns, so navigateUp runs
            // only after saving.
            runBlocking {
                // save the bitmap
                fragment.viewModel.saveImage(it)
                // get back
                fragment.findNavController().navigateUp()
            }
        }
    }

    override fun onFailure(e: Exception?) {
        fragment.showRenderError()
    }
}
