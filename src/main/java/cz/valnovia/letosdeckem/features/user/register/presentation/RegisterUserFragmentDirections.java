/*
 * Supplies the navigation actions available from the registration screen. All six factories
 * forward to MainDirections without arguments, which keeps the action ids and destinations
 * consistent with the other user screens.
 */
package cz.valnovia.letosdeckem.features.user.register.presentation;

import androidx.navigation.NavDirections;

import cz.valnovia.letosdeckem.MainDirections;

public class RegisterUserFragmentDirections {
  /**
   * Private constructor; no instance is needed because every member is static.
   */
  private RegisterUserFragmentDirections() {
  }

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
}
