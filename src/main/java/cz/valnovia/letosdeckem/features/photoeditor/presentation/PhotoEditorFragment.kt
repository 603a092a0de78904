/*
 * Hosts the photo editing screen: it loads the photo named by the navigation arguments at full
 * resolution, shows it in a PhotoEditor view, and lets the user add stickers, delete them, and
 * save or share the composed image. The top bar and buttons drive the PhotoEditor instance built
 * in onViewCreated. Stickers come back as a fragment result from the picker dialog, and save and
 * share results go to callback objects that are handed this fragment. Every dialog is drawn in the
 * single Compose slot dialogWrap, where setting empty content hides whatever is showing. The
 * editor must exist before the image coroutine resumes and before any button or sticker result
 * uses it.
 */
package cz.valnovia.letosdeckem.features.photoeditor.presentation

import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Parcelable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.compose.foundation.isSystemInDarkTheme
import androidx.compose.material.AlertDialog
import androidx.compose.material.Text
import androidx.compose.material.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.setFragmentResultListener
import androidx.lifecycle.lifecycleScope
import androidx.navigation.fragment.findNavController
import androidx.navigation.fragment.navArgs
import cz.valnovia.letosdeckem.R
import cz.valnovia.letosdeckem.databinding.FragmentPhotoeditorBinding
import cz.valnovia.letosdeckem.shared.analytics.AnalyticsService
import cz.valnovia.letosdeckem.shared.analytics.events.SavePhotoClickEvent
import cz.valnovia.letosdeckem.shared.analytics.events.ScreenType
import cz.valnovia.letosdeckem.shared.analytics.events.ScreenViewEvent
import cz.valnovia.letosdeckem.shared.analytics.events.SharePhotoClickEvent
import cz.valnovia.letosdeckem.features.stickers.domain.model.Photo
import cz.valnovia.letosdeckem.shared.ui.theme.LsdTheme
import cz.valnovia.letosdeckem.shared.ui.views.LsdTopAppBar
import cz.valnovia.letosdeckem.shared.ui.views.ToolbarIcon
import ja.burhanrashid52.photoeditor.PhotoEditor
import ja.burhanrashid52.photoeditor.SaveSettings
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.koin.android.ext.android.inject
import org.koin.androidx.viewmodel.ext.android.activityViewModel

class PhotoEditorFragment : Fragment() {

    private var _binding: FragmentPhotoeditorBinding? = null

    /**
     * Throws if read before onCreateView has assigned _binding.
     */
    internal val binding get() = _binding!!

    /**
     * Assigned in onViewCreated; reading it earlier throws UninitializedPropertyAccessException.
     */
    lateinit var mPhotoEditor: PhotoEditor

    internal val analyticsService by inject<AnalyticsService>()

    /**
     * Scoped to the activity, so this instance outlives the fragment's view and is shared with
     * other fragments in the same activity.
     */
    internal val viewModel: PhotoEditorViewModel by activityViewModel()

    private val args: PhotoEditorFragmentArgs by navArgs()

    /**
     * Back navigation reads this flag: when it is true the screen closes at once, and when it is
     * false a confirmation dialog appears first.
     */
    internal var changesSaved = true

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View {

        // attachToRoot is false because the fragment returns the root and the framework attaches
        // it.
        _binding = FragmentPhotoeditorBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        binding.topBarWrap.setContent {
            LsdTheme(isSystemInDarkTheme()) {
                TopBar(
                    title = stringResource(R.string.photoeditor_title),
                    onBackPressed = {
                        if (changesSaved) {
                            findNavController().navigateUp()
                        } else {
                            // Replacing the dialogWrap content means only one dialog is shown at a
                            // time; each button later clears it with an empty setContent.
                            binding.dialogWrap.setContent {
                                LsdTheme(isSystemInDarkTheme()) {
                                    AlertDialog(
                                        confirmButton = {
                                            TextButton(onClick = {
                                                binding.dialogWrap.setContent { }
                                                findNavController().navigateUp()
                                            }) {
                                                Text(stringResource(R.string.general_ok))
                                            }
                                        },
                                        dismissButton = {
                                            TextButton(onClick = { binding.dialogWrap.setContent { } }) {
                                                Text(stringResource(R.string.action_cancel))
                                            }
                                        },
                                        text = { Text(stringResource(R.string.photoeditor_dialog_close_text)) },
                                        onDismissRequest = { }
                                    )
                                }
                            }
                        }
                    }
                )
            }
        }

        val source = args.source
        // The full resolution loads off the main thread; launch posts to the main thread, so the
        // image is applied after onViewCreated returns, once the editor below is built.
        viewLifecycleOwner.lifecycleScope.launch {
            // Returns the Photo that setImageURI below reads; the IO dispatcher keeps the decoding
            // off the main thread.
            val fullImage = withContext(Dispatchers.IO) { viewModel.loadFullResolutionIfNeeded(source) }

            // This calls the private three-argument extension defined below, not the platform's
            // one-argument setImageURI.
            binding.photoEditorView.source
                .setImageURI(fullImage, { }) {
                    binding.dialogWrap.setContent {
                        // Shown when the loaded Photo has no bitmap; its only button closes the
                        // screen.
                        ImageLoadingError()
                    }
                }
        }

        val mDelete = ImageView(context).apply {
            setImageDrawable(ContextCompat.getDrawable(requireContext(), R.drawable.ic_close))
        }

        // Pinch scaling of text and clipping to the source image are both turned off, and mDelete
        // serves as the delete target for added views.
        mPhotoEditor = PhotoEditor.Builder(requireContext(), binding.photoEditorView)
            .setDeleteView(mDelete)
            .setPinchTextScalable(false)
            .setClipSourceImage(false)
            .build()

        // Brush mode off means touches do not draw strokes on the photo.
        mPhotoEditor.setBrushDrawingMode(false)

        binding.addStickerButton.setOnClickListener {
            val stickerPickerFragment = StickerPickerDialogFragment(
                PhotoEditorStickerPickerNavigation(this)
            )
            // The picker gets no result wiring of its own here; its choice returns through the
            // fragment result listener registered below.
            stickerPickerFragment.show(parentFragmentManager, null)
        }

        binding.saveButton.setOnClickListener {
            analyticsService.logEvent(SavePhotoClickEvent())

            // Renders as JPEG. setClearViewsEnabled(false) leaves the stickers on the editor after
            // rendering, so the user can keep editing. This and the share button differ only in
            // their callback.
            mPhotoEditor.saveAsBitmap(
                SaveSettings.Builder()
                    .setCompressFormat(Bitmap.CompressFormat.JPEG)
                    .setClearViewsEnabled(false)
                    .build(),
                PhotoEditorSaveCallback(this)
            )
        }

        binding.shareButton.setOnClickListener {
            analyticsService.logEvent(SharePhotoClickEvent())

            mPhotoEditor.saveAsBitmap(
                SaveSettings.Builder()
                    .setCompressFormat(Bitmap.CompressFormat.JPEG)
                    .setClearViewsEnabled(false)
                    .build(),
                PhotoEditorShareCallback(this)
            )
        }

        // The delete dialog has the same single-slot and no-outside-dismiss behaviour as the back
        // dialog.
        binding.deleteButton.setOnClickListener {
            binding.dialogWrap.setContent {
                LsdTheme(isSystemInDarkTheme()) {
                    AlertDialog(
                        confirmButton = {
                            TextButton(onClick = {
                                changesSaved = true
                                mPhotoEditor.clearAllViews()
                                binding.dialogWrap.setContent { }
                            }) {
                                Text(stringResource(R.string.general_ok))
                            }
                        },
                        dismissButton = {
                            TextButton(onClick = { binding.dialogWrap.setContent { } })
                            {
                                Text(stringResource(R.string.action_cancel))
                            }
                        },
                        text = { Text(stringResource(R.string.photoeditor_dialog_delete_text)) },
                        onDismissRequest = { }
                    )
                }
            }
        }


        // The key must match the one the sticker picker uses when it sets its result.
        setFragmentResultListener(
            "STICKER_PICKER_FRAGMENT_REQUEST_KEY",
            { _, bundle ->
                // The picked sticker comes back as a Bitmap
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                    // On API 33 and above the typed getParcelable is used. Older versions use the
                    // untyped call with a safe cast, so a missing value or a non-Bitmap value is
                    // ignored in both branches.
                    bundle.getParcelable(
                        "STICKER_KEY",
                        Bitmap::class.java
                    )?.let { mPhotoEditor.addImage(it) }
                } else {
                    (bundle.getParcelable<Parcelable>("STICKER_KEY") as? Bitmap)
                        ?.let { mPhotoEditor.addImage(it) }
                }
            }
        )
    }

    @Composable
    internal fun ImageLoadingError() {
        LsdTheme(isSystemInDarkTheme()) {
            AlertDialog(
                confirmButton =
                {
                    TextButton(onClick = {
                        binding.dialogWrap.setContent { }
                        findNavController().navigateUp()
                    }) {
                        Text(stringResource(R.string.general_ok))
                    }
                },
                title = { Text(stringResource(R.string.photoeditor_dialog_error_title)) },
                text = { Text(stringResource(R.string.photoeditor_dialog_error_text)) },
                onDismissRequest = { }
            )
        }
    }

    /**
     * Save or share could not render the photo; the editor stays open with its stickers.
     */
    internal fun showRenderError() {
        binding.dialogWrap.setContent {
            LsdTheme(isSystemInDarkTheme()) {
                // Uses the generic error strings. Unlike ImageLoadingError, this does not navigate
                // away.
                StickyDialog(stringResource(R.string.general_error), stringResource(R.string.general_error_common), PhotoEditorDialogReset(this))
            }
        }
    }

    internal fun shareImageUri(
        uri: Uri?
    ) {

        // ACTION_SEND with a stream extra hands the rendered image to another app. The MIME type
        // matches the JPEG format used when saving.
        val intent = Intent(Intent.ACTION_SEND)

        intent.putExtra(Intent.EXTRA_STREAM, uri)

        // Without the read grant, the receiving app could not open a content URI that belongs to
        // this app.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)

        intent.type = "image/jpeg"

        startActivity(intent)
    }

    @Composable
    private fun TopBar(title: String, onBackPressed: () -> Unit) {
        LsdTopAppBar(
            title = title,
            actions = { ToolbarIcon(R.drawable.ic_close, stringResource(R.string.general_close), onBackPressed) }
        )
    }

    /**
     * Shows the photo and makes it the one that saving and deleting work on.
     */
    private fun ImageView.setImageURI(photo: Photo, onSuccess: () -> Unit, onError: () -> Unit) {
        // When the bitmap is null, this returns right after onError, so the view model never
        // receives a photo without a bitmap.
        val bitmap = photo.bitmap ?: return onError()
        setImageBitmap(bitmap)
        // Runs only after the bitmap is on the view, so the view model switches to this photo once
        // it is actually shown.
        viewModel.setCurrentPhotoAndFreeResources(photo)
        onSuccess()
    }

    override fun onStart() {
        super.onStart()
        // Logged on every start, including a return from the background, not only when the screen
        // first opens.
        analyticsService.logViewEvent(ScreenViewEvent(ScreenType.ADD_STICKER), true)
    }
}
