/*
 * Shows the sticker picker as a Compose dialog and returns the chosen sticker through the optional
 * listener. When no listener is set, it returns the sticker as a fragment result under
 * REQUEST_KEY, with the sticker's bitmapFile under STICKER_KEY. Both choosing a sticker and
 * closing dismiss the dialog, and every start logs an add-sticker screen view.
 */
package cz.valnovia.letosdeckem.features.photoeditor.presentation

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.compose.foundation.isSystemInDarkTheme
import androidx.compose.material.Surface
import androidx.compose.ui.platform.ComposeView
import androidx.compose.ui.platform.ViewCompositionStrategy
import androidx.core.os.bundleOf
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.setFragmentResult
import cz.valnovia.letosdeckem.R
import cz.valnovia.letosdeckem.features.stickers.domain.model.Sticker
import cz.valnovia.letosdeckem.shared.analytics.AnalyticsService
import cz.valnovia.letosdeckem.shared.analytics.events.ScreenType
import cz.valnovia.letosdeckem.shared.analytics.events.ScreenViewEvent
import cz.valnovia.letosdeckem.shared.ui.theme.LsdTheme
import org.koin.android.ext.android.inject

/**
 * A picker that the fragment manager re-created has no listener; it hands the sticker on as the fragment result.
 */
class StickerPickerDialogFragment(
    val listener: StickerPickerScreenNavigation? = null
) : DialogFragment() {

    private val analyticsService: AnalyticsService by inject()

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        return ComposeView(requireContext()).apply {
            // Ties disposal of the composition to the fragment's view lifecycle, so the Compose
            // content is torn down when the dialog's view is destroyed.
            setViewCompositionStrategy(ViewCompositionStrategy.DisposeOnViewTreeLifecycleDestroyed)
            setContent {
                LsdTheme(isSystemInDarkTheme()) {
                    Surface {
                        StickerPickerScreen(navigation = object : StickerPickerScreenNavigation {
                            override fun onStickerSelected(sticker: Sticker) {
                                // The elvis branch runs only when listener is null, because
                                // onStickerSelected returns Unit, which is non-null. A picker
                                // without a listener therefore reaches its caller only through a
                                // fragment result listener registered for REQUEST_KEY.
                                listener?.onStickerSelected(sticker)
                                    ?: setFragmentResult(REQUEST_KEY, bundleOf(STICKER_KEY to sticker.bitmapFile))
                                // Dismissal comes after delivery, so the callback or result is
                                // sent before the dialog goes away.
                                dismiss()
                            }

                            override fun onCloseClick() {
                                dismiss()
                            }
                        })
                    }
                }
            }
        }
    }

    /**
     * Runs on every start, so a dialog that becomes visible again, for example after the app
     * returns from the background, logs the screen view again.
     */
    override fun onStart() {
        super.onStart()

        analyticsService.run {
            logViewEvent(ScreenViewEvent(ScreenType.ADD_STICKER), true)
        }
    }

    /**
     * Supplies the dialog style used when the dialog window is built.
     */
    override fun getTheme(): Int {
        return R.style.DialogTheme
    }

    companion object {
        /**
         * Callers must use these same keys to receive the result and read the bitmap file from its
         * bundle.
         */
        const val REQUEST_KEY = "STICKER_PICKER_FRAGMENT_REQUEST_KEY"
        const val STICKER_KEY = "STICKER_KEY"
    }
}
