/*
 * Binds one setting row that holds a name label, a button, a switch, a text area and a flexbox
 * container. inflate builds the row from R.layout.setting_cell, and an existing row can be bound
 * through bind alone. bind checks the five ids in field order and throws on the first one missing,
 * so callers never get a partly filled instance.
 */
package top.bravelix.app.iplay.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Switch;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.flexbox.FlexboxLayout;

import top.bravelix.app.iplay.R;
import top.bravelix.app.iplay.view.infra.Button;
import top.bravelix.app.iplay.view.infra.EditText;
import top.bravelix.app.iplay.view.infra.TextView;

public final class SettingCellBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final TextView nameLabel;

  @NonNull
  public final Button settingButton;

  /**
   * FlexboxLayout comes from the flexbox library. The view under setting_container must be of that
   * class, or bind fails with a ClassCastException when it assigns the result.
   */
  @NonNull
  public final FlexboxLayout settingContainer;

  /**
   * The platform android.widget.Switch, unlike the label, button and text area, which use the
   * app's own view classes.
   */
  @NonNull
  public final Switch settingSwitch;

  @NonNull
  public final EditText textArea;

  private SettingCellBinding(@NonNull ConstraintLayout rootView, @NonNull TextView nameLabel,
      @NonNull Button settingButton, @NonNull FlexboxLayout settingContainer,
      @NonNull Switch settingSwitch, @NonNull EditText textArea) {
    this.rootView = rootView;
    this.nameLabel = nameLabel;
    this.settingButton = settingButton;
    this.settingContainer = settingContainer;
    this.settingSwitch = settingSwitch;
    this.textArea = textArea;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static SettingCellBinding inflate(@NonNull LayoutInflater inflater) {
    // Delegates with a null parent and attach set to false.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static SettingCellBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is used only to build layout params; attaching is done separately so that this
    // call returns the row root.
    View root = inflater.inflate(R.layout.setting_cell, parent, false);
    // When attaching, parent must not be null, or addView throws.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SettingCellBinding bind(@NonNull View rootView) {
    // A missing view breaks out with its id kept for the error message.
    int id;
    missingId: {
      id = R.id.name_label;
      // Checks run in field order: if both name_label and text_area are absent, only name_label is
      // named in the error.
      TextView nameLabel = ViewBindings.findChildViewById(rootView, id);
      if (nameLabel == null) {
        break missingId;
      }

      id = R.id.setting_button;
      Button settingButton = ViewBindings.findChildViewById(rootView, id);
      if (settingButton == null) {
        break missingId;
      }

      id = R.id.setting_container;
      FlexboxLayout settingContainer = ViewBindings.findChildViewById(rootView, id);
      if (settingContainer == null) {
        break missingId;
      }

      id = R.id.setting_switch;
      Switch settingSwitch = ViewBindings.findChildViewById(rootView, id);
      if (settingSwitch == null) {
        break missingId;
      }

      id = R.id.text_area;
      EditText textArea = ViewBindings.findChildViewById(rootView, id);
      if (textArea == null) {
        break missingId;
      }

      // Casts the root to ConstraintLayout only after every child lookup succeeds.
      return new SettingCellBinding((ConstraintLayout) rootView, nameLabel, settingButton,
          settingContainer, settingSwitch, textArea);
    }
    // A lookup failure surfaces as a NullPointerException carrying the resource name, so callers
    // that catch errors here must catch that type.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
