/*
 * Binds player_number_value_view, a ConstraintLayout holding an icon ImageView and a Material
 * Slider. The inflate overloads inflate the layout detached and optionally add it to a parent
 * before delegating to bind. bind looks up icon, then slider, and builds the binding only if both
 * exist; otherwise it throws a NullPointerException with the missing id's resource name.
 */
package top.bravelix.app.iplay.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.slider.Slider;

import top.bravelix.app.iplay.R;

public final class PlayerNumberValueViewBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ImageView icon;

  /**
   * This is the Material Components Slider, unlike the PlayerSlider used by the player control
   * binding. A view of another class under this id fails the assignment in bind with
   * ClassCastException.
   */
  @NonNull
  public final Slider slider;

  private PlayerNumberValueViewBinding(@NonNull ConstraintLayout rootView,
      @NonNull ImageView icon, @NonNull Slider slider) {
    this.rootView = rootView;
    this.icon = icon;
    this.slider = slider;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static PlayerNumberValueViewBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the root gets no layout params from a container and is left unattached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static PlayerNumberValueViewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.player_number_value_view, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static PlayerNumberValueViewBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.icon;
      ImageView icon = ViewBindings.findChildViewById(rootView, id);
      if (icon == null) {
        break missingId;
      }

      id = R.id.slider;
      Slider slider = ViewBindings.findChildViewById(rootView, id);
      if (slider == null) {
        break missingId;
      }

      // Casting the root assumes the layout's top element is a ConstraintLayout.
      return new PlayerNumberValueViewBinding((ConstraintLayout) rootView, icon, slider);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
