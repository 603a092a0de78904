package cz.valnovia.letosdeckem.features.codes.successcode.presentation;

import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.navigation.NavDirections;

import cz.valnovia.letosdeckem.R;
import cz.valnovia.letosdeckem.features.stickers.domain.model.Photo;

/**
 * Actions for the code success screen: to the photo editor, with the photo under the key "source".
 */
public class CodeSuccessFragmentDirections {
  private CodeSuccessFragmentDirections() {
  }

  public static NavDirections toNavPhotoEditor(@NonNull Photo source) {
    Bundle arguments = new Bundle();
    arguments.putParcelable("source", source);
    return new NavDirections() {
      @Override
      public int getActionId() {
        return R.id.to_nav_photo_editor;
      }

      @NonNull
      @Override
      public Bundle getArguments() {
        return arguments;
      }
    };
  }
}
