/*
 * Gives typed access to the overview text, poster image and title text of the music_item_cell
 * layout. Callers either inflate the layout here or pass an existing root to bind. Both paths end
 * in bind, which resolves the three children by id and returns a binding only if every one is
 * present.
 */
package top.bravelix.app.iplay.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import top.bravelix.app.iplay.R;

public final class MusicItemCellBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final TextView overviewLabel;

  @NonNull
  public final ImageView posterImage;

  @NonNull
  public final TextView titleLabel;

  private MusicItemCellBinding(@NonNull ConstraintLayout rootView, @NonNull TextView overviewLabel,
      @NonNull ImageView posterImage, @NonNull TextView titleLabel) {
    this.rootView = rootView;
    this.overviewLabel = overviewLabel;
    this.posterImage = posterImage;
    this.titleLabel = titleLabel;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static MusicItemCellBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static MusicItemCellBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToParent is false so that inflate returns the layout root and not the parent; the
    // optional attach follows.
    View root = inflater.inflate(R.layout.music_item_cell, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static MusicItemCellBinding bind(@NonNull View rootView) {
    // On a missing child view, id holds the resource id that is reported.
    int id;
    // Lookups run in the order overviewLabel, poster_image, titleLabel. The first null ends the
    // block with id still set to that view's id, so only the first missing view is reported even
    // if several are absent.
    missingId: {
      id = R.id.overviewLabel;
      TextView overviewLabel = ViewBindings.findChildViewById(rootView, id);
      if (overviewLabel == null) {
        break missingId;
      }

      // The id here is poster_image while the field is posterImage, so the layout must keep that
      // id name for this lookup to succeed.
      id = R.id.poster_image;
      ImageView posterImage = ViewBindings.findChildViewById(rootView, id);
      if (posterImage == null) {
        break missingId;
      }

      id = R.id.titleLabel;
      TextView titleLabel = ViewBindings.findChildViewById(rootView, id);
      if (titleLabel == null) {
        break missingId;
      }

      return new MusicItemCellBinding((ConstraintLayout) rootView, overviewLabel, posterImage,
          titleLabel);
    }
    // For example, when only the title view is missing, the NullPointerException message ends with
    // the resource name for titleLabel.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
