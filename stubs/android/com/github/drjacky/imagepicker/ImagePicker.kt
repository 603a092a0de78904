/*
 * Stand-in for the image picker library (com.github.drjacky.imagepicker), which the registry does not serve: the
 * members that the app calls, doing the real work. The dialog offers the camera or the gallery; the intent it hands
 * on starts ImagePickerActivity, whose result's data is the chosen image's Uri.
 */
package com.github.drjacky.imagepicker

import android.app.Activity
import android.app.AlertDialog
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.os.Bundle
import android.provider.MediaStore
import com.github.drjacky.imagepicker.constant.ImageProvider
import cz.valnovia.letosdeckem.R
import java.io.File

object ImagePicker {

    const val EXTRA_IMAGE_PROVIDER = "extra.image_provider"

    fun with(activity: Activity) = Builder(activity)

    class Builder(private val activity: Activity) {
        private var provider = ImageProvider.BOTH

        fun provider(provider: ImageProvider) = apply { this.provider = provider }

        /** One image is picked at a time. */
        fun setMultipleAllowed(multipleAllowed: Boolean) = this

        fun createIntentFromDialog(onResult: (Intent) -> Unit) {
            if (provider != ImageProvider.BOTH) {
                onResult(intent(provider))
                return
            }
            AlertDialog.Builder(activity)
                .setTitle(R.string.title_choose_image_provider)
                .setItems(arrayOf(activity.getString(R.string.title_camera), activity.getString(R.string.title_gallery))) { _, which ->
                    onResult(intent(if (which == 0) ImageProvider.CAMERA else ImageProvider.GALLERY))
                }
                .show()
        }

        private fun intent(provider: ImageProvider) =
            Intent(activity, ImagePickerActivity::class.java).putExtra(EXTRA_IMAGE_PROVIDER, provider)
    }
}

/**
 * Asks the camera or the gallery for one image and returns its Uri; a camera picture is kept in the cache folder.
 */
class ImagePickerActivity : Activity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (savedInstanceState == null) {
            val camera = intent.getSerializableExtra(ImagePicker.EXTRA_IMAGE_PROVIDER) == ImageProvider.CAMERA
            val request = if (camera) Intent(MediaStore.ACTION_IMAGE_CAPTURE)
            else Intent(Intent.ACTION_GET_CONTENT).setType("image/*")
            startActivityForResult(request, if (camera) CAMERA else GALLERY)
        }
    }

    @Deprecated("The platform's result callback")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        val uri: Uri? = when {
            resultCode != RESULT_OK || data == null -> null
            requestCode == CAMERA -> (data.extras?.get("data") as? Bitmap)?.let { bitmap ->
                val file = File(cacheDir, "image_picker_${System.currentTimeMillis()}.jpg")
                file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.JPEG, 95, it) }
                Uri.fromFile(file)
            }
            else -> data.data
        }
        setResult(if (uri != null) RESULT_OK else RESULT_CANCELED, uri?.let { Intent().setData(it) })
        finish()
    }

    private companion object {
        const val CAMERA = 1
        const val GALLERY = 2
    }
}
