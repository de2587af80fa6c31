/*
 * Binds the player_advance_config layout, whose root is a LifecycleHolder, to typed fields for two
 * EditText views, subDelay and subPos, and three labels. Callers inflate it here or bind an
 * existing root. bind finds the five children by id and returns the binding only when all are
 * present; otherwise it throws naming the first missing id. getRoot returns the LifecycleHolder
 * type itself, so callers need no cast.
 */
package top.bravelix.app.iplay.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import top.bravelix.app.iplay.R;
import top.bravelix.app.iplay.view.LifecycleHolder;
import top.bravelix.app.iplay.view.infra.EditText;
import top.bravelix.app.iplay.view.infra.TextView;

public final class PlayerAdvanceConfigBinding implements ViewBinding {
  /**
   * Typed as LifecycleHolder rather than a plain layout class; bind casts the given root to it.
   */
  @NonNull
  private final LifecycleHolder rootView;

  /**
   * TextView and EditText in this class are the app's view.infra classes, not the android.widget
   * ones. The layout must declare those classes under these ids, or the lookups in bind fail their
   * casts.
   */
  @NonNull
  public final TextView nameLabel;

  @NonNull
  public final EditText subDelay;

  @NonNull
  public final EditText subPos;

  @NonNull
  public final TextView subPosLabel;

  @NonNull
  public final TextView warningLabel;

  private PlayerAdvanceConfigBinding(@NonNull LifecycleHolder rootView,
      @NonNull TextView nameLabel, @NonNull EditText subDelay, @NonNull EditText subPos,
      @NonNull TextView subPosLabel, @NonNull TextView warningLabel) {
    this.rootView = rootView;
    this.nameLabel = nameLabel;
    this.subDelay = subDelay;
    this.subPos = subPos;
    this.subPosLabel = subPosLabel;
    this.warningLabel = warningLabel;
  }

  @Override
  @NonNull
  public LifecycleHolder getRoot() {
    return rootView;
  }

  @NonNull
  public static PlayerAdvanceConfigBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static PlayerAdvanceConfigBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The layout root is always returned detached; attaching, if asked, is done by the addView
    // below.
    View root = inflater.inflate(R.layout.player_advance_config, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static PlayerAdvanceConfigBinding bind(@NonNull View rootView) {
    // On a missing child view, id holds the resource id that is reported.
    int id;
    // Lookup order is name_label, sub_delay, sub_pos, sub_pos_label, warning_label. For example, a
    // missing sub_pos leaves id at R.id.sub_pos, and the last two lookups never run.
    missingId: {
      id = R.id.name_label;
      TextView nameLabel = ViewBindings.findChildViewById(rootView, id);
      if (nameLabel == null) {
        break missingId;
      }

      id = R.id.sub_delay;
      EditText subDelay = ViewBindings.findChildViewById(rootView, id);
      if (subDelay == null) {
        break missingId;
      }

      id = R.id.sub_pos;
      EditText subPos = ViewBindings.findChildViewById(rootView, id);
      if (subPos == null) {
        break missingId;
      }

      id = R.id.sub_pos_label;
      TextView subPosLabel = ViewBindings.findChildViewById(rootView, id);
      if (subPosLabel == null) {
        break missingId;
      }

      id = R.id.warning_label;
      TextView warningLabel = ViewBindings.findChildViewById(rootView, id);
      if (warningLabel == null) {
        break missingId;
      }

      // Reached only after all five lookups succeed. The cast needs the root view to be a
      // LifecycleHolder.
      return new PlayerAdvanceConfigBinding((LifecycleHolder) rootView, nameLabel, subDelay, subPos,
          subPosLabel, warningLabel);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
