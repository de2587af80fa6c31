/*
 * Wraps the player_select_view layout, which exposes no child views, only its ConstraintLayout
 * root. inflate builds the layout detached and optionally adds it to parent. bind checks the root
 * for null before casting it.
 */
package top.bravelix.app.iplay.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

import top.bravelix.app.iplay.R;

public final class PlayerSelectViewBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  private PlayerSelectViewBinding(@NonNull ConstraintLayout rootView) {
    this.rootView = rootView;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static PlayerSelectViewBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static PlayerSelectViewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.player_select_view, parent, false);
    if (attachToParent) {
      // parent must be non-null whenever attachToParent is true.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static PlayerSelectViewBinding bind(@NonNull View rootView) {
    // With no child lookups that could fail, this null check is the only guard. A root that is not
    // a ConstraintLayout fails at the cast below with ClassCastException.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    return new PlayerSelectViewBinding((ConstraintLayout) rootView);
  }
}
