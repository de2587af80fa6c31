/*
 * Holds typed references to the four child views of the media_cell layout: three text labels and
 * one image. Both inflate overloads end in bind, which looks each child up by id in a fixed order
 * and builds the binding only when all four are found. If one is missing, bind throws and names
 * the first id that could not be found.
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

public final class MediaCellBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final TextView airDateLabel;

  @NonNull
  public final TextView countLabel;

  @NonNull
  public final ImageView coverImage;

  @NonNull
  public final TextView nameLabel;

  private MediaCellBinding(@NonNull ConstraintLayout rootView, @NonNull TextView airDateLabel,
      @NonNull TextView countLabel, @NonNull ImageView coverImage, @NonNull TextView nameLabel) {
    this.rootView = rootView;
    this.airDateLabel = airDateLabel;
    this.countLabel = countLabel;
    this.coverImage = coverImage;
    this.nameLabel = nameLabel;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static MediaCellBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static MediaCellBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is passed only so the root gets matching layout params. attachToParent is always
    // false here: with true, inflate would return the parent itself, and bind would search the
    // wrong view as root. Attaching is done explicitly below instead.
    View root = inflater.inflate(R.layout.media_cell, parent, false);
    // A true attachToParent needs a non-null parent, because addView is called on it.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static MediaCellBinding bind(@NonNull View rootView) {
    // On a missing child view, id holds the resource id that is reported.
    int id;
    // id is set before each lookup, so a break leaves it on the view that was not found. For
    // example, if countLabel is absent, id is R.id.countLabel and the airDateLabel already found
    // is discarded.
    missingId: {
      id = R.id.airDateLabel;
      TextView airDateLabel = ViewBindings.findChildViewById(rootView, id);
      if (airDateLabel == null) {
        break missingId;
      }

      id = R.id.countLabel;
      TextView countLabel = ViewBindings.findChildViewById(rootView, id);
      if (countLabel == null) {
        break missingId;
      }

      id = R.id.coverImage;
      ImageView coverImage = ViewBindings.findChildViewById(rootView, id);
      if (coverImage == null) {
        break missingId;
      }

      id = R.id.nameLabel;
      TextView nameLabel = ViewBindings.findChildViewById(rootView, id);
      if (nameLabel == null) {
        break missingId;
      }

      return new MediaCellBinding((ConstraintLayout) rootView, airDateLabel, countLabel, coverImage,
          nameLabel);
    }
    // getResourceName turns the int id into its readable resource name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
