/*
 * Static factories that each wrap one navigation action id in an ActionOnlyNavDirections, giving
 * callers a destination change that carries no arguments.
 */
package cz.valnovia.letosdeckem;

import androidx.navigation.ActionOnlyNavDirections;
import androidx.navigation.NavDirections;

public class MainDirections {
  /**
   * The private constructor keeps this a holder of static factories, so it is never instantiated.
   */
  private MainDirections() {
  }

  /**
   * Each call returns a new directions object.
   */
  public static NavDirections skipOnboardingToMapFragment() {
    return new ActionOnlyNavDirections(R.id.skip_onboarding_to_map_fragment);
  }

  public static NavDirections toManageUsers() {
    return new ActionOnlyNavDirections(R.id.to_manage_users); 
  }

  public static NavDirections toLogin() {
    return new ActionOnlyNavDirections(R.id.to_login); 
  }

  public static NavDirections toRegistration() {
    return new ActionOnlyNavDirections(R.id.to_registration); 
  }

  public static NavDirections toForgottenPassword() {
    return new ActionOnlyNavDirections(R.id.to_forgotten_password); 
  }

  public static NavDirections toCode() {
    return new ActionOnlyNavDirections(R.id.to_code); 
  }
}
