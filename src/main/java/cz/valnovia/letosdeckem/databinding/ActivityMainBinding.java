/*
 * Holds the views of the main activity layout: the root LinearLayout, the bottom navigation and
 * its wrapper. inflate builds the layout without a parent and hands the root to bind, which looks
 * up the child views by id.
 */
package cz.valnovia.letosdeckem.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;

import com.google.android.material.bottomnavigation.BottomNavigationView;

import cz.valnovia.letosdeckem.R;

/**
 * View binding of res/layout/activity_main.xml.
 */
public final class ActivityMainBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final BottomNavigationView bottomNavigation;

  @NonNull
  public final LinearLayout bottomNavWrapper;

  @NonNull
  public final LinearLayout container;

  private ActivityMainBinding(@NonNull LinearLayout rootView, @NonNull BottomNavigationView bottomNavigation,
      @NonNull LinearLayout bottomNavWrapper) {
    this.rootView = rootView;
    this.bottomNavigation = bottomNavigation;
    this.bottomNavWrapper = bottomNavWrapper;
    // container is the root view itself, not a separate child, so both fields refer to the same
    // LinearLayout.
    this.container = rootView;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityMainBinding inflate(@NonNull LayoutInflater inflater) {
    // With a null parent, the inflated root is not attached anywhere; the caller must place
    // getRoot() itself, for example with setContentView.
    return bind(inflater.inflate(R.layout.activity_main, null, false));
  }

  @NonNull
  public static ActivityMainBinding bind(@NonNull View rootView) {
    // The root must be a LinearLayout, or the cast throws ClassCastException.
    return new ActivityMainBinding((LinearLayout) rootView, rootView.findViewById(R.id.bottom_navigation),
        rootView.findViewById(R.id.bottom_nav_wrapper));
  }
}
