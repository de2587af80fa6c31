/*
 * Binds a site list row whose root is the app's SwipeMenuLayout rather than a ConstraintLayout.
 * The row holds a ConstraintLayout under content, a site image, url, username and remark texts,
 * and two text views under the delete and modify ids. inflate builds the row from
 * R.layout.site_cell. bind resolves the seven ids in order and throws on the first missing one.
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
import top.bravelix.app.iplay.view.SwipeMenuLayout;
import top.bravelix.app.iplay.view.infra.TextView;

public final class SiteCellBinding implements ViewBinding {
  @NonNull
  private final SwipeMenuLayout rootView;

  /**
   * The ConstraintLayout found under the content id; it is a child of the root, not the root
   * itself.
   */
  @NonNull
  public final ConstraintLayout content;

  /**
   * delete and modify are typed as the app's TextView, so the views under those ids must be
   * instances of it.
   */
  @NonNull
  public final TextView delete;

  @NonNull
  public final TextView modify;

  @NonNull
  public final ImageView siteImage;

  @NonNull
  public final TextView siteRemark;

  @NonNull
  public final TextView siteUrl;

  @NonNull
  public final TextView siteUsername;

  private SiteCellBinding(@NonNull SwipeMenuLayout rootView, @NonNull ConstraintLayout content,
      @NonNull TextView delete, @NonNull TextView modify, @NonNull ImageView siteImage,
      @NonNull TextView siteRemark, @NonNull TextView siteUrl, @NonNull TextView siteUsername) {
    this.rootView = rootView;
    this.content = content;
    this.delete = delete;
    this.modify = modify;
    this.siteImage = siteImage;
    this.siteRemark = siteRemark;
    this.siteUrl = siteUrl;
    this.siteUsername = siteUsername;
  }

  @Override
  @NonNull
  public SwipeMenuLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static SiteCellBinding inflate(@NonNull LayoutInflater inflater) {
    // Delegates with a null parent and no attach.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static SiteCellBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Supplying parent lets the inflater build layout params for the root while still returning
    // the SwipeMenuLayout itself.
    View root = inflater.inflate(R.layout.site_cell, parent, false);
    // A true flag with a null parent throws at addView.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SiteCellBinding bind(@NonNull View rootView) {
    // A missing view breaks out with its id kept for the error message.
    int id;
    missingId: {
      // content is looked up before delete and modify, so a missing content id is reported even if
      // those are absent too.
      id = R.id.content;
      ConstraintLayout content = ViewBindings.findChildViewById(rootView, id);
      if (content == null) {
        break missingId;
      }

      id = R.id.delete;
      TextView delete = ViewBindings.findChildViewById(rootView, id);
      if (delete == null) {
        break missingId;
      }

      id = R.id.modify;
      TextView modify = ViewBindings.findChildViewById(rootView, id);
      if (modify == null) {
        break missingId;
      }

      id = R.id.site_image;
      ImageView siteImage = ViewBindings.findChildViewById(rootView, id);
      if (siteImage == null) {
        break missingId;
      }

      id = R.id.site_remark;
      TextView siteRemark = ViewBindings.findChildViewById(rootView, id);
      if (siteRemark == null) {
        break missingId;
      }

      id = R.id.site_url;
      TextView siteUrl = ViewBindings.findChildViewById(rootView, id);
      if (siteUrl == null) {
        break missingId;
      }

      id = R.id.site_username;
      TextView siteUsername = ViewBindings.findChildViewById(rootView, id);
      if (siteUsername == null) {
        break missingId;
      }

      // All seven lookups have passed by now; the SwipeMenuLayout cast is the last check that can
      // fail.
      return new SiteCellBinding((SwipeMenuLayout) rootView, content, delete, modify, siteImage,
          siteRemark, siteUrl, siteUsername);
    }
    // Names the first id that failed, in its full package:type/entry form.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
