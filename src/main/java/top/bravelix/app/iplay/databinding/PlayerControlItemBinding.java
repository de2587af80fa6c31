/*
 * Binds the icon ImageView of the player_control_item layout, which is inflated straight into a
 * caller-supplied parent that then serves as the binding's root. Only a parent-taking inflate
 * exists, and bind throws a NullPointerException naming the id when icon is absent.
 */
package top.bravelix.app.iplay.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import top.bravelix.app.iplay.R;

public final class PlayerControlItemBinding implements ViewBinding {
  @NonNull
  private final View rootView;

  @NonNull
  public final ImageView icon;

  private PlayerControlItemBinding(@NonNull View rootView, @NonNull ImageView icon) {
    this.rootView = rootView;
    this.icon = icon;
  }

  @Override
  @NonNull
  public View getRoot() {
    return rootView;
  }

  @NonNull
  public static PlayerControlItemBinding inflate(@NonNull LayoutInflater inflater,
      @NonNull ViewGroup parent) {
    // @NonNull is not enforced at runtime, so this explicit check gives a named failure instead of
    // one inside the inflater.
    if (parent == null) {
      throw new NullPointerException("parent");
    }
    // The two-argument inflate attaches the layout's views to parent. For that reason bind is
    // given parent itself, and getRoot later returns that parent rather than a view created by
    // this layout.
    inflater.inflate(R.layout.player_control_item, parent);
    return bind(parent);
  }

  @NonNull
  public static PlayerControlItemBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.icon;
      ImageView icon = ViewBindings.findChildViewById(rootView, id);
      if (icon == null) {
        break missingId;
      }

      return new PlayerControlItemBinding(rootView, icon);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
