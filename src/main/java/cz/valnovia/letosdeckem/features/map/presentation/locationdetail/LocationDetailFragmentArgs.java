/*
 * Reads the location detail's single argument from a navigation Bundle. fromBundle is the only way
 * to build an instance, and it fails when the "location" key is absent.
 */
package cz.valnovia.letosdeckem.features.map.presentation.locationdetail;

import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.navigation.NavArgs;

import cz.valnovia.letosdeckem.features.map.domain.model.Location;

/**
 * The argument of the location detail: the location, under the key "location".
 */
public class LocationDetailFragmentArgs implements NavArgs {
  private final Location location;

  private LocationDetailFragmentArgs(Location location) {
    this.location = location;
  }

  @NonNull
  public static LocationDetailFragmentArgs fromBundle(@NonNull Bundle bundle) {
    // The class loader is set before reading, so getParcelable can rebuild Location objects from
    // this app's classes.
    bundle.setClassLoader(LocationDetailFragmentArgs.class.getClassLoader());
    // Only the key is checked; a key that is present but holds null passes and leaves location
    // null.
    if (!bundle.containsKey("location")) {
      throw new IllegalArgumentException("Required argument \"location\" is missing and does not have an android:defaultValue");
    }
    return new LocationDetailFragmentArgs(bundle.getParcelable("location"));
  }

  @NonNull
  public Location getLocation() {
    return location;
  }
}
