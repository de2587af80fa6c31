/*
 * Binds a settings menu row made of a name label and two images, an icon and an indicator. inflate
 * creates the tree from R.layout.setting_menu_cell and passes it to bind. bind resolves
 * name_label, setting_icon and setting_indicator in that order and throws, naming the first one
 * absent.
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

import top.bravelix.app.iplay.R;
import top.bravelix.app.iplay.view.infra.TextView;

public final class SettingMenuCellBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final TextView nameLabel;

  /**
   * settingIcon and settingIndicator share the ImageView type, so swapping their ids in the layout
   * would go unnoticed by bind.
   */
  @NonNull
  public final ImageView settingIcon;

  @NonNull
  public final ImageView settingIndicator;

  private SettingMenuCellBinding(@NonNull ConstraintLayout rootView, @NonNull TextView nameLabel,
      @NonNull ImageView settingIcon, @NonNull ImageView settingIndicator) {
    this.rootView = rootView;
    this.nameLabel = nameLabel;
    this.settingIcon = settingIcon;
    this.settingIndicator = settingIndicator;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static SettingMenuCellBinding inflate(@NonNull LayoutInflater inflater) {
    // Shorthand for inflating with no parent and without attaching.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static SettingMenuCellBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToParent is not passed to the inflater; attaching happens on the next lines, so the
    // call returns the row root, not the parent.
    View root = inflater.inflate(R.layout.setting_menu_cell, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SettingMenuCellBinding bind(@NonNull View rootView) {
    // A missing view breaks out with its id kept for the error message.
    int id;
    missingId: {
      id = R.id.name_label;
      // name_label is checked first; a missing label stops the checks before the image ids are
      // looked up.
      TextView nameLabel = ViewBindings.findChildViewById(rootView, id);
      if (nameLabel == null) {
        break missingId;
      }

      id = R.id.setting_icon;
      ImageView settingIcon = ViewBindings.findChildViewById(rootView, id);
      if (settingIcon == null) {
        break missingId;
      }

      id = R.id.setting_indicator;
      ImageView settingIndicator = ViewBindings.findChildViewById(rootView, id);
      if (settingIndicator == null) {
        break missingId;
      }

      // The cast to ConstraintLayout runs last and throws ClassCastException for any other root
      // class.
      return new SettingMenuCellBinding((ConstraintLayout) rootView, nameLabel, settingIcon,
          settingIndicator);
    }
    // The id kept from the last assignment before the break is the one named in the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
