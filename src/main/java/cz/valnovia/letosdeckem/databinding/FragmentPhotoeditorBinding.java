/*
 * Holds the views of the photo editor layout: two ComposeView slots for the top bar and the
 * dialog, the editor view and four buttons. inflate builds the layout, attaches it to a parent if
 * asked, and passes the root to bind. bind casts the root, and the constructor looks up each child
 * by id.
 */
package cz.valnovia.letosdeckem.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.compose.ui.platform.ComposeView;
import androidx.viewbinding.ViewBinding;

import cz.valnovia.letosdeckem.R;
import ja.burhanrashid52.photoeditor.PhotoEditorView;

/**
 * View binding of res/layout/fragment_photoeditor.xml.
 */
public final class FragmentPhotoeditorBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final ComposeView topBarWrap;

  @NonNull
  public final PhotoEditorView photoEditorView;

  @NonNull
  public final Button addStickerButton;

  @NonNull
  public final Button saveButton;

  @NonNull
  public final Button shareButton;

  @NonNull
  public final Button deleteButton;

  @NonNull
  public final ComposeView dialogWrap;

  /**
   * Each child is looked up under the root once, at construction; a view id that is not in the
   * layout leaves its field null.
   */
  private FragmentPhotoeditorBinding(@NonNull FrameLayout rootView) {
    this.rootView = rootView;
    this.topBarWrap = rootView.findViewById(R.id.topBarWrap);
    this.photoEditorView = rootView.findViewById(R.id.photoEditorView);
    this.addStickerButton = rootView.findViewById(R.id.addStickerButton);
    this.saveButton = rootView.findViewById(R.id.saveButton);
    this.shareButton = rootView.findViewById(R.id.shareButton);
    this.deleteButton = rootView.findViewById(R.id.deleteButton);
    this.dialogWrap = rootView.findViewById(R.id.dialog_wrap);
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentPhotoeditorBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
      boolean attachToParent) {
    // The view is always inflated unattached and added by hand afterwards. When attachToParent is
    // true, parent must not be null, or addView throws NullPointerException.
    View root = inflater.inflate(R.layout.fragment_photoeditor, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentPhotoeditorBinding bind(@NonNull View rootView) {
    // The root must be a FrameLayout, or the cast throws ClassCastException.
    return new FragmentPhotoeditorBinding((FrameLayout) rootView);
  }
}
