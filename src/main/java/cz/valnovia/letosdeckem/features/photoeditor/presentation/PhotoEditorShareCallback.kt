/*
 * Works like the save callback, except that after the view model stores the bitmap, the returned
 * Uri string is parsed and handed to the fragment's share method instead of navigating back.
 */
package cz.valnovia.letosdeckem.features.photoeditor.presentation

import android.graphics.Bitmap
import android.net.Uri

import ja.burhanrashid52.photoeditor.OnSaveBitmap

import kotlinx.coroutines.runBlocking

class PhotoEditorShareCallback(private val fragment: PhotoEditorFragment) : OnSaveBitmap {
    override fun onBitmapReady(saveBitmap: Bitmap?) {
        saveBitmap?.let {
            runBlocking {
                // save the bitmap and get the resulting Uri
                val uriString = fragment.viewModel.saveImage(it)

                // start Intent Share Image
                uriString?.let {
                    fragment.shareImageUri(Uri.parse(uriString))
                }
            }
        }
    }

    override fun onFailure(e: Exception?) {
        fragment.showRenderError()
    }
}
