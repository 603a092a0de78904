package cz.valnovia.letosdeckem.features.onboarding.presentation;

import androidx.navigation.ActionOnlyNavDirections;
import androidx.navigation.NavDirections;

import cz.valnovia.letosdeckem.R;

/**
 * Actions for the onboarding: on to the map.
 */
public class OnboardingFragmentDirections {
  private OnboardingFragmentDirections() {
  }

  public static NavDirections toMap() {
    return new ActionOnlyNavDirections(R.id.to_map);
  }
}
