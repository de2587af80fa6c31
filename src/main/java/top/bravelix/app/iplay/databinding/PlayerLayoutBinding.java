/*
 * Gives typed access to the two views of player_layout: a ComposeView named controls and the app's
 * PlayerSurfaceView named player, both children of a ConstraintLayout root. Callers either use an
 * inflate overload or pass an existing root to bind. bind checks controls before player and throws
 * a NullPointerException naming whichever is missing first.
 */
package top.bravelix.app.iplay.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.compose.ui.platform.ComposeView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import top.bravelix.app.iplay.R;
import top.bravelix.app.iplay.ex.ui.player.PlayerSurfaceView;

public final class PlayerLayoutBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ComposeView controls;

  @NonNull
  public final PlayerSurfaceView player;

  private PlayerLayoutBinding(@NonNull ConstraintLayout rootView, @NonNull ComposeView controls,
      @NonNull PlayerSurfaceView player) {
    this.rootView = rootView;
    this.controls = controls;
    this.player = player;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static PlayerLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static PlayerLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The layout is inflated detached. When attachToParent is true, parent must be non-null,
    // because it then receives the root through addView.
    View root = inflater.inflate(R.layout.player_layout, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static PlayerLayoutBinding bind(@NonNull View rootView) {
    // Each lookup updates id so the error names the first missing view.
    int id;
    missingId: {
      id = R.id.controls;
      ComposeView controls = ViewBindings.findChildViewById(rootView, id);
      if (controls == null) {
        break missingId;
      }

      // Reached only when controls was found, so when both views are absent the error names
      // controls, not player.
      id = R.id.player;
      PlayerSurfaceView player = ViewBindings.findChildViewById(rootView, id);
      if (player == null) {
        break missingId;
      }

      // The constructor is private, so this is the only place an instance is made, and only with
      // both views present.
      return new PlayerLayoutBinding((ConstraintLayout) rootView, controls, player);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
