package cz.valnovia.letosdeckem.features.help.presentation;

import androidx.navigation.NavDirections;

import cz.valnovia.letosdeckem.MainDirections;

/**
 * Actions for the help screen. Each method only returns the matching global action from MainDirections.
 */
public class HelpFragmentDirections {
  private HelpFragmentDirections() {
  }

  public static NavDirections toManageUsers() {
    return MainDirections.toManageUsers();
  }

  public static NavDirections toLogin() {
    return MainDirections.toLogin();
  }
}
