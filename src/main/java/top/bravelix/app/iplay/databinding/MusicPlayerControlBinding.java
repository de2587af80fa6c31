/*
 * Holds references to the thirteen child views of the music_player_control layout: seven
 * PlayerControlItemView, three TextView, one PlayerSlider, one ImageView and the nested
 * ConstraintLayout topBar. inflate produces the layout root and hands it to bind. bind resolves
 * each child by id, taking the ids in alphabetical order of their names. It builds the binding
 * only when all thirteen are found; otherwise it throws naming the first id that was absent. Once
 * built, the fields never change, and getRoot returns the same root that bind received.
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
import top.bravelix.app.iplay.view.video.PlayerControlItemView;
import top.bravelix.app.iplay.view.video.PlayerSlider;

public final class MusicPlayerControlBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final PlayerControlItemView backward;

  @NonNull
  public final PlayerControlItemView caption;

  @NonNull
  public final TextView durationLabel;

  @NonNull
  public final TextView elapseLabel;

  @NonNull
  public final PlayerControlItemView forward;

  @NonNull
  public final ImageView musicPoster;

  @NonNull
  public final PlayerControlItemView pipEnter;

  @NonNull
  public final PlayerControlItemView play;

  @NonNull
  public final PlayerControlItemView playlist;

  @NonNull
  public final PlayerSlider slider;

  @NonNull
  public final TextView titleLabel;

  /**
   * A nested ConstraintLayout found by id beneath the root. It is separate from rootView, which is
   * the layout root itself.
   */
  @NonNull
  public final ConstraintLayout topBar;

  @NonNull
  public final PlayerControlItemView voice;

  /**
   * Private, so every instance comes from bind, which has already checked every argument for null.
   */
  private MusicPlayerControlBinding(@NonNull ConstraintLayout rootView,
      @NonNull PlayerControlItemView backward, @NonNull PlayerControlItemView caption,
      @NonNull TextView durationLabel, @NonNull TextView elapseLabel,
      @NonNull PlayerControlItemView forward, @NonNull ImageView musicPoster,
      @NonNull PlayerControlItemView pipEnter, @NonNull PlayerControlItemView play,
      @NonNull PlayerControlItemView playlist, @NonNull PlayerSlider slider,
      @NonNull TextView titleLabel, @NonNull ConstraintLayout topBar,
      @NonNull PlayerControlItemView voice) {
    this.rootView = rootView;
    this.backward = backward;
    this.caption = caption;
    this.durationLabel = durationLabel;
    this.elapseLabel = elapseLabel;
    this.forward = forward;
    this.musicPoster = musicPoster;
    this.pipEnter = pipEnter;
    this.play = play;
    this.playlist = playlist;
    this.slider = slider;
    this.titleLabel = titleLabel;
    this.topBar = topBar;
    this.voice = voice;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static MusicPlayerControlBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static MusicPlayerControlBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent supplies layout params only. With attachToParent true, inflate would return the
    // parent, and bind would cast and search the wrong view.
    View root = inflater.inflate(R.layout.music_player_control, parent, false);
    if (attachToParent) {
      // Reaching addView with a null parent fails, so callers passing true must supply a parent.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static MusicPlayerControlBinding bind(@NonNull View rootView) {
    // On a missing child view, id holds the resource id that is reported.
    int id;
    // The labeled block turns the thirteen null checks into a single exit. For example, if
    // pip_enter is missing, backward through music_poster are already found and id is
    // R.id.pip_enter. The break then skips the lookups for play through voice, and the message
    // names pip_enter.
    missingId: {
      id = R.id.backward;
      PlayerControlItemView backward = ViewBindings.findChildViewById(rootView, id);
      if (backward == null) {
        break missingId;
      }

      id = R.id.caption;
      PlayerControlItemView caption = ViewBindings.findChildViewById(rootView, id);
      if (caption == null) {
        break missingId;
      }

      id = R.id.duration_label;
      TextView durationLabel = ViewBindings.findChildViewById(rootView, id);
      if (durationLabel == null) {
        break missingId;
      }

      id = R.id.elapse_label;
      TextView elapseLabel = ViewBindings.findChildViewById(rootView, id);
      if (elapseLabel == null) {
        break missingId;
      }

      id = R.id.forward;
      PlayerControlItemView forward = ViewBindings.findChildViewById(rootView, id);
      if (forward == null) {
        break missingId;
      }

      id = R.id.music_poster;
      ImageView musicPoster = ViewBindings.findChildViewById(rootView, id);
      if (musicPoster == null) {
        break missingId;
      }

      id = R.id.pip_enter;
      PlayerControlItemView pipEnter = ViewBindings.findChildViewById(rootView, id);
      if (pipEnter == null) {
        break missingId;
      }

      id = R.id.play;
      PlayerControlItemView play = ViewBindings.findChildViewById(rootView, id);
      if (play == null) {
        break missingId;
      }

      id = R.id.playlist;
      PlayerControlItemView playlist = ViewBindings.findChildViewById(rootView, id);
      if (playlist == null) {
        break missingId;
      }

      id = R.id.slider;
      PlayerSlider slider = ViewBindings.findChildViewById(rootView, id);
      if (slider == null) {
        break missingId;
      }

      id = R.id.titleLabel;
      TextView titleLabel = ViewBindings.findChildViewById(rootView, id);
      if (titleLabel == null) {
        break missingId;
      }

      id = R.id.topBar;
      // findChildViewById returns a generic type inferred from the variable, so if the view under
      // this id is not a ConstraintLayout, the assignment throws ClassCastException.
      ConstraintLayout topBar = ViewBindings.findChildViewById(rootView, id);
      if (topBar == null) {
        break missingId;
      }

      id = R.id.voice;
      PlayerControlItemView voice = ViewBindings.findChildViewById(rootView, id);
      if (voice == null) {
        break missingId;
      }

      // All thirteen children are non-null here. The argument order must match the constructor's
      // parameter list. Seven parameters share the type PlayerControlItemView, so a swap among
      // them would still compile and would bind the wrong views.
      return new MusicPlayerControlBinding((ConstraintLayout) rootView, backward, caption,
          durationLabel, elapseLabel, forward, musicPoster, pipEnter, play, playlist, slider,
          titleLabel, topBar, voice);
    }
    // The int id is converted to its resource name, so the message shows a readable id rather than
    // a number.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
