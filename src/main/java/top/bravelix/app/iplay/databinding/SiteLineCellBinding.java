/*
 * Binds a site line row with a SwipeMenuLayout root. The row holds a ConstraintLayout under
 * content, plus delete, delay, region, remark and url texts. inflate builds the row from
 * R.layout.site_line_cell and hands the root to bind. bind looks up six child ids in a fixed order
 * and throws on the first one absent, so a returned binding holds every view.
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
import top.bravelix.app.iplay.view.SwipeMenuLayout;
import top.bravelix.app.iplay.view.infra.TextView;

public final class SiteLineCellBinding implements ViewBinding {
  @NonNull
  private final SwipeMenuLayout rootView;

  @NonNull
  public final ConstraintLayout content;

  @NonNull
  public final TextView delete;

  @NonNull
  public final TextView siteDelay;

  /**
   * siteRegion is the platform android.widget.TextView, while the other texts use the app's
   * TextView. A view of the app's class under site_region still fits only if that class extends
   * the platform one.
   */
  @NonNull
  public final android.widget.TextView siteRegion;

  @NonNull
  public final TextView siteRemark;

  @NonNull
  public final TextView siteUrl;

  private SiteLineCellBinding(@NonNull SwipeMenuLayout rootView, @NonNull ConstraintLayout content,
      @NonNull TextView delete, @NonNull TextView siteDelay,
      @NonNull android.widget.TextView siteRegion, @NonNull TextView siteRemark,
      @NonNull TextView siteUrl) {
    this.rootView = rootView;
    this.content = content;
    this.delete = delete;
    this.siteDelay = siteDelay;
    this.siteRegion = siteRegion;
    this.siteRemark = siteRemark;
    this.siteUrl = siteUrl;
  }

  @Override
  @NonNull
  public SwipeMenuLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static SiteLineCellBinding inflate(@NonNull LayoutInflater inflater) {
    // Equivalent to inflating with a null parent and attach set to false.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static SiteLineCellBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater does not attach here; that is left to the flag check below, so this call
    // returns the row root.
    View root = inflater.inflate(R.layout.site_line_cell, parent, false);
    // Attaching needs a non-null parent, because addView is called on it.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SiteLineCellBinding bind(@NonNull View rootView) {
    // A missing view breaks out with its id kept for the error message.
    int id;
    missingId: {
      // The lookup order, from content through site_url, fixes which id the error names when
      // several are missing.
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

      id = R.id.site_delay;
      TextView siteDelay = ViewBindings.findChildViewById(rootView, id);
      if (siteDelay == null) {
        break missingId;
      }

      id = R.id.site_region;
      // The local type matches the field, so the view under site_region must be an
      // android.widget.TextView or this assignment throws ClassCastException.
      android.widget.TextView siteRegion = ViewBindings.findChildViewById(rootView, id);
      if (siteRegion == null) {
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

      // Constructed only after all six lookups have returned non-null; the root cast can still
      // throw for a wrong root class.
      return new SiteLineCellBinding((SwipeMenuLayout) rootView, content, delete, siteDelay,
          siteRegion, siteRemark, siteUrl);
    }
    // The resource name of the failing id goes into the NullPointerException message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
