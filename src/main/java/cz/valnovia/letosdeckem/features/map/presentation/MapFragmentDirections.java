package cz.valnovia.letosdeckem.features.map.presentation;

import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.navigation.ActionOnlyNavDirections;
import androidx.navigation.NavDirections;

import cz.valnovia.letosdeckem.MainDirections;
import cz.valnovia.letosdeckem.R;
import cz.valnovia.letosdeckem.features.map.domain.model.Location;

/**
 * Navigation actions for the map screen: to the location detail, with the location under the key "location", and
 * from there to the codes; the others return the matching action from MainDirections.
 */
public class MapFragmentDirections {
  private MapFragmentDirections() {
  }

  public static NavDirections toLocationDetail(@NonNull Location location) {
    Bundle arguments = new Bundle();
    arguments.putParcelable("location", location);
    return new NavDirections() {
      @Override
      public int getActionId() {
        return R.id.to_location_detail;
      }

      @NonNull
      @Override
      public Bundle getArguments() {
        return arguments;
      }
    };
  }

  public static NavDirections fromDetailToCode() {
    return new ActionOnlyNavDirections(R.id.from_detail_to_code);
  }

  public static NavDirections toManageUsers() {
    return MainDirections.toManageUsers();
  }

  public static NavDirections toLogin() {
    return MainDirections.toLogin();
  }
}
