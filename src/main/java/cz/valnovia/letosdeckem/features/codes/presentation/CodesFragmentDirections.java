package cz.valnovia.letosdeckem.features.codes.presentation;

import androidx.navigation.ActionOnlyNavDirections;
import androidx.navigation.NavDirections;

import cz.valnovia.letosdeckem.MainDirections;
import cz.valnovia.letosdeckem.R;

/**
 * Actions for the codes screen: to the code success screen; the others return the matching action from
 * MainDirections.
 */
public class CodesFragmentDirections {
  private CodesFragmentDirections() {
  }

  public static NavDirections toCodeSuccess() {
    return new ActionOnlyNavDirections(R.id.to_code_success);
  }

  public static NavDirections toRegistration() {
    return MainDirections.toRegistration();
  }

  public static NavDirections toLogin() {
    return MainDirections.toLogin();
  }

  public static NavDirections toForgottenPassword() {
    return MainDirections.toForgottenPassword();
  }

  public static NavDirections toManageUsers() {
    return MainDirections.toManageUsers();
  }
}
