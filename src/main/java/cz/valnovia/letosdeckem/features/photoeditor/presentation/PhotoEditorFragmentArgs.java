/*
 * Reads the photo editor's single argument from a navigation Bundle. fromBundle is the only way to
 * build an instance, and it fails when the "source" key is absent.
 */
package cz.valnovia.letosdeckem.features.photoeditor.presentation;

import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.navigation.NavArgs;

import cz.valnovia.letosdeckem.features.stickers.domain.model.Photo;

/**
 * The argument of the photo editor: the photo, under the key "source".
 */
public class PhotoEditorFragmentArgs implements NavArgs {
  private final Photo source;

  private PhotoEditorFragmentArgs(Photo source) {
    this.source = source;
  }

  @NonNull
  public static PhotoEditorFragmentArgs fromBundle(@NonNull Bundle bundle) {
    // The class loader is set before reading, so getParcelable can rebuild Photo objects from this
    // app's classes.
    bundle.setClassLoader(PhotoEditorFragmentArgs.class.getClassLoader());
    // Only the key is checked; a key that is present but holds null passes and leaves source null.
    if (!bundle.containsKey("source")) {
      throw new IllegalArgumentException("Required argument \"source\" is missing and does not have an android:defaultValue");
    }
    return new PhotoEditorFragmentArgs(bundle.getParcelable("source"));
  }

  @NonNull
  public Photo getSource() {
    return source;
  }
}
