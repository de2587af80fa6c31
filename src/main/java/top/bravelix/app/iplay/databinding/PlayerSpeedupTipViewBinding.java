/*
 * Binds player_speedup_tip_view: a ConstraintLayout root containing a LottieAnimationView under id
 * item_icon and an app TextView under id speed_label. The inflate overloads inflate detached,
 * attach to parent on request, and then call bind. bind resolves item_icon before speed_label and
 * builds the binding only when both are found; otherwise it throws a NullPointerException that
 * names the missing id.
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

import com.airbnb.lottie.LottieAnimationView;

import top.bravelix.app.iplay.R;
import top.bravelix.app.iplay.view.infra.TextView;

public final class PlayerSpeedupTipViewBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * Named itemIcon but typed as LottieAnimationView, so the view with id item_icon in this layout
   * must be one, or bind fails with ClassCastException.
   */
  @NonNull
  public final LottieAnimationView itemIcon;

  @NonNull
  public final TextView speedLabel;

  private PlayerSpeedupTipViewBinding(@NonNull ConstraintLayout rootView,
      @NonNull LottieAnimationView itemIcon, @NonNull TextView speedLabel) {
    this.rootView = rootView;
    this.itemIcon = itemIcon;
    this.speedLabel = speedLabel;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static PlayerSpeedupTipViewBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static PlayerSpeedupTipViewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.player_speedup_tip_view, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static PlayerSpeedupTipViewBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.item_icon;
      LottieAnimationView itemIcon = ViewBindings.findChildViewById(rootView, id);
      if (itemIcon == null) {
        break missingId;
      }

      id = R.id.speed_label;
      // speed_label with an underscore is a different id from the speedLabel looked up by the
      // player control binding, so renaming either one in its layout does not affect the other.
      TextView speedLabel = ViewBindings.findChildViewById(rootView, id);
      if (speedLabel == null) {
        break missingId;
      }

      // The binding is built only after both lookups succeed, and the root must be a
      // ConstraintLayout for the cast to pass.
      return new PlayerSpeedupTipViewBinding((ConstraintLayout) rootView, itemIcon, speedLabel);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
