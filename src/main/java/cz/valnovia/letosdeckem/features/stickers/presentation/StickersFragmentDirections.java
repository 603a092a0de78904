/*
 * Builds the navigation actions offered from the stickers screen. The photo-editor action carries
 * a Photo argument, and the other factories return the shared MainDirections actions unchanged. A
 * ToPhotoEditor keeps its argument in a map under "source", which getArguments copies into a
 * Bundle when navigation reads it. equals and hashCode combine that photo with the fixed action
 * id, so two actions holding equal photos compare equal.
 */
package cz.valnovia.letosdeckem.features.stickers.presentation;

import android.os.Bundle;
import android.os.Parcelable;

import androidx.annotation.NonNull;
import androidx.navigation.NavDirections;

import cz.valnovia.letosdeckem.MainDirections;
import cz.valnovia.letosdeckem.R;
import cz.valnovia.letosdeckem.features.stickers.domain.model.Photo;

import java.io.Serializable;
import java.util.HashMap;

public class StickersFragmentDirections {
  private StickersFragmentDirections() {
  }

  /**
   * Only way to create a ToPhotoEditor, since its constructor is private; a null photo fails at
   * once with IllegalArgumentException.
   */
  public static ToPhotoEditor toPhotoEditor(@NonNull Photo source) {
    return new ToPhotoEditor(source);
  }

  /**
   * Each remaining factory forwards to MainDirections, so these actions behave the same as from
   * any other screen that offers them.
   */
  public static NavDirections skipOnboardingToMapFragment() {
    return MainDirections.skipOnboardingToMapFragment();
  }

  public static NavDirections toManageUsers() {
    return MainDirections.toManageUsers();
  }

  public static NavDirections toLogin() {
    return MainDirections.toLogin();
  }

  public static NavDirections toRegistration() {
    return MainDirections.toRegistration();
  }

  public static NavDirections toForgottenPassword() {
    return MainDirections.toForgottenPassword();
  }

  public static NavDirections toCode() {
    return MainDirections.toCode();
  }

  public static class ToPhotoEditor implements NavDirections {
    /**
     * Holds the single "source" argument; the constructor always fills it, so
     * containsKey("source") is true for every instance.
     */
    private final HashMap arguments = new HashMap();

    @SuppressWarnings("unchecked")
    private ToPhotoEditor(@NonNull Photo source) {
      // @NonNull is not enforced at runtime, so this explicit test keeps a null Photo out of the
      // map and therefore out of the Bundle.
      if (source == null) {
        throw new IllegalArgumentException("Argument \"source\" is marked as non-null but was passed a null value.");
      }
      this.arguments.put("source", source);
    }

    @NonNull
    @SuppressWarnings("unchecked")
    public ToPhotoEditor setSource(@NonNull Photo source) {
      if (source == null) {
        throw new IllegalArgumentException("Argument \"source\" is marked as non-null but was passed a null value.");
      }
      // Replaces the earlier photo under the same key and returns this, so calls can be chained.
      this.arguments.put("source", source);
      return this;
    }

    @SuppressWarnings("unchecked")
    @Override
    @NonNull
    public Bundle getArguments() {
      Bundle __outArguments = new Bundle();
      if (arguments.containsKey("source")) {
        Photo source = (Photo) arguments.get("source");
        // Picks the Bundle storage by the declared type Photo, not by the value; a null value
        // takes the Parcelable branch because casting null never fails, and a type that is neither
        // Parcelable nor Serializable ends in UnsupportedOperationException.
        if (Parcelable.class.isAssignableFrom(Photo.class) || source == null) {
          __outArguments.putParcelable("source", (Parcelable) Parcelable.class.cast(source));
        } else if (Serializable.class.isAssignableFrom(Photo.class)) {
          __outArguments.putSerializable("source", (Serializable) Serializable.class.cast(source));
        } else {
          throw new UnsupportedOperationException(Photo.class.getName() + " must implement Parcelable or Serializable or must be an Enum.");
        }
      }
      return __outArguments;
    }

    @SuppressWarnings("unchecked")
    @NonNull
    public Photo getSource() {
      return (Photo) arguments.get("source");
    }

    @Override
    @SuppressWarnings("unchecked")
    public boolean equals(Object object) {
      if (this == object) {
          return true;
      }
      if (object == null || getClass() != object.getClass()) {
          return false;
      }
      ToPhotoEditor that = (ToPhotoEditor) object;
      if (arguments.containsKey("source") != that.arguments.containsKey("source")) {
        return false;
      }
      // Null-safe comparison: two null photos count as equal, while one null and one non-null do
      // not.
      if (getSource() != null ? !getSource().equals(that.getSource()) : that.getSource() != null) {
        return false;
      }
      if (getActionId() != that.getActionId()) {
        return false;
      }
      return true;
    }

    @Override
    public int hashCode() {
      int result = 1;
      // Standard 31-multiplier hash; with a null photo the result is 31 * 31 + actionId, that is
      // 961 + actionId.
      result = 31 * result + (getSource() != null ? getSource().hashCode() : 0);
      result = 31 * result + getActionId();
      return result;
    }

    @Override
    public String toString() {
      return "ToPhotoEditor(actionId=" + getActionId() + "){"
          + "source=" + getSource()
          + "}";
    }

    @Override
    public int getActionId() {
      return R.id.to_photo_editor;
    }
  }
}
