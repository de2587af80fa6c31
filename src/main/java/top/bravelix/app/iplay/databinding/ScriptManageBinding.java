/*
 * Gives typed access to the three views of the script_manage layout: a name label, a save button
 * and a text area. The inflate overloads build the tree and pass its root to bind. bind looks up
 * each id in a fixed order and throws on the first one that is absent, so a returned instance
 * holds all three views.
 */
package top.bravelix.app.iplay.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import top.bravelix.app.iplay.R;
import top.bravelix.app.iplay.view.infra.Button;
import top.bravelix.app.iplay.view.infra.EditText;
import top.bravelix.app.iplay.view.infra.TextView;

public final class ScriptManageBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final TextView nameLabel;

  /**
   * The Button here comes from the app's view.infra package, not the platform. The view under
   * save_button must be an instance of it, or the assignment in bind fails with a
   * ClassCastException.
   */
  @NonNull
  public final Button saveButton;

  @NonNull
  public final EditText textArea;

  private ScriptManageBinding(@NonNull ConstraintLayout rootView, @NonNull TextView nameLabel,
      @NonNull Button saveButton, @NonNull EditText textArea) {
    this.rootView = rootView;
    this.nameLabel = nameLabel;
    this.saveButton = saveButton;
    this.textArea = textArea;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ScriptManageBinding inflate(@NonNull LayoutInflater inflater) {
    // Same as the three-argument overload with a null parent and no attach.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ScriptManageBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.script_manage, parent, false);
    // A true flag with a null parent fails at addView.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ScriptManageBinding bind(@NonNull View rootView) {
    // A missing view breaks out with its id kept for the error message.
    int id;
    missingId: {
      id = R.id.name_label;
      // The lookup order decides which id is reported when several are absent; name_label is
      // checked first, so it wins over save_button and text_area.
      TextView nameLabel = ViewBindings.findChildViewById(rootView, id);
      if (nameLabel == null) {
        break missingId;
      }

      id = R.id.save_button;
      Button saveButton = ViewBindings.findChildViewById(rootView, id);
      if (saveButton == null) {
        break missingId;
      }

      id = R.id.text_area;
      EditText textArea = ViewBindings.findChildViewById(rootView, id);
      if (textArea == null) {
        break missingId;
      }

      // The root cast happens only after all three lookups pass, so a wrong root class shows up as
      // a ClassCastException, not as a missing-view error.
      return new ScriptManageBinding((ConstraintLayout) rootView, nameLabel, saveButton, textArea);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
