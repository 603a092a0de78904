/*
 * Lists the navigation actions reachable from the login screen. Every factory delegates to
 * MainDirections and passes no arguments, so navigating from here matches navigating from any
 * other screen that shares these actions.
 */
package cz.valnovia.letosdeckem.features.user.login.presentation;

import androidx.navigation.NavDirections;

import cz.valnovia.letosdeckem.MainDirections;

public class LoginUserFragmentDirections {
  /**
   * Private constructor, because the class serves only as a holder for its static factory methods.
   */
  private LoginUserFragmentDirections() {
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
