package cz.valnovia.letosdeckem.features.map.presentation.locationdetail;

import androidx.navigation.NavDirections;

import cz.valnovia.letosdeckem.MainDirections;

/**
 * Actions for the location detail. Each method only returns the matching global action from MainDirections.
 */
public class LocationDetailFragmentDirections {
  private LocationDetailFragmentDirections() {
  }

  public static NavDirections toManageUsers() {
    return MainDirections.toManageUsers();
  }

  public static NavDirections toLogin() {
    return MainDirections.toLogin();
  }
}
