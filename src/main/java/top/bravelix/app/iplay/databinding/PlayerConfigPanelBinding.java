/*
 * Binds the player_config_panel layout, rooted at a LifecycleHolder, to three TextView and Spinner
 * pairs for video, audio and subtitle, a Button named play, and a LottieAnimationView named
 * loading. inflate creates the layout root and passes it to bind, which also serves callers that
 * already hold an inflated root. bind resolves all eight children by id. It returns a binding only
 * when each is found; otherwise it throws naming the first absent id.
 */
package top.bravelix.app.iplay.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Spinner;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.airbnb.lottie.LottieAnimationView;

import top.bravelix.app.iplay.R;
import top.bravelix.app.iplay.view.LifecycleHolder;
import top.bravelix.app.iplay.view.infra.Button;
import top.bravelix.app.iplay.view.infra.TextView;

public final class PlayerConfigPanelBinding implements ViewBinding {
  @NonNull
  private final LifecycleHolder rootView;

  /**
   * Each Spinner has a matching label field: audioLabel with audioSource, subtitleLabel with
   * subtitleSource, and videoLabel with videoSource.
   */
  @NonNull
  public final TextView audioLabel;

  @NonNull
  public final Spinner audioSource;

  @NonNull
  public final LottieAnimationView loading;

  /**
   * The Button here is the app's view.infra Button, not android.widget.Button, and the play view
   * under this id must be of that class.
   */
  @NonNull
  public final Button play;

  @NonNull
  public final TextView subtitleLabel;

  @NonNull
  public final Spinner subtitleSource;

  @NonNull
  public final TextView videoLabel;

  @NonNull
  public final Spinner videoSource;

  /**
   * Three Spinner and three TextView parameters share types, so their order must match the call in
   * bind; a swap would still compile but would attach the wrong views.
   */
  private PlayerConfigPanelBinding(@NonNull LifecycleHolder rootView,
      @NonNull TextView audioLabel, @NonNull Spinner audioSource,
      @NonNull LottieAnimationView loading, @NonNull Button play,
      @NonNull TextView subtitleLabel, @NonNull Spinner subtitleSource,
      @NonNull TextView videoLabel, @NonNull Spinner videoSource) {
    this.rootView = rootView;
    this.audioLabel = audioLabel;
    this.audioSource = audioSource;
    this.loading = loading;
    this.play = play;
    this.subtitleLabel = subtitleLabel;
    this.subtitleSource = subtitleSource;
    this.videoLabel = videoLabel;
    this.videoSource = videoSource;
  }

  @Override
  @NonNull
  public LifecycleHolder getRoot() {
    return rootView;
  }

  @NonNull
  public static PlayerConfigPanelBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static PlayerConfigPanelBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToParent is false here so that inflate returns the layout root for bind, instead of
    // the parent.
    View root = inflater.inflate(R.layout.player_config_panel, parent, false);
    if (attachToParent) {
      // parent is annotated nullable, but a true attachToParent still requires it to be non-null,
      // because addView is called on it.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static PlayerConfigPanelBinding bind(@NonNull View rootView) {
    // On a missing child view, id holds the resource id that is reported.
    int id;
    // id tracks the current lookup. For example, if subtitle_source is missing, audio_label
    // through subtitle_label are found first, id equals R.id.subtitle_source at the break, and the
    // video lookups are skipped.
    missingId: {
      id = R.id.audio_label;
      TextView audioLabel = ViewBindings.findChildViewById(rootView, id);
      if (audioLabel == null) {
        break missingId;
      }

      id = R.id.audio_source;
      Spinner audioSource = ViewBindings.findChildViewById(rootView, id);
      if (audioSource == null) {
        break missingId;
      }

      // The same id name, loading, is used in the menu_loading binding. Each bind searches only
      // under its own root, so the two do not interfere.
      id = R.id.loading;
      LottieAnimationView loading = ViewBindings.findChildViewById(rootView, id);
      if (loading == null) {
        break missingId;
      }

      id = R.id.play;
      Button play = ViewBindings.findChildViewById(rootView, id);
      if (play == null) {
        break missingId;
      }

      id = R.id.subtitle_label;
      TextView subtitleLabel = ViewBindings.findChildViewById(rootView, id);
      if (subtitleLabel == null) {
        break missingId;
      }

      id = R.id.subtitle_source;
      Spinner subtitleSource = ViewBindings.findChildViewById(rootView, id);
      if (subtitleSource == null) {
        break missingId;
      }

      id = R.id.video_label;
      TextView videoLabel = ViewBindings.findChildViewById(rootView, id);
      if (videoLabel == null) {
        break missingId;
      }

      id = R.id.video_source;
      Spinner videoSource = ViewBindings.findChildViewById(rootView, id);
      if (videoSource == null) {
        break missingId;
      }

      // All eight children are non-null at this point. A root that is not a LifecycleHolder fails
      // this cast.
      return new PlayerConfigPanelBinding((LifecycleHolder) rootView, audioLabel, audioSource,
          loading, play, subtitleLabel, subtitleSource, videoLabel, videoSource);
    }
    // The message uses the resource name of the first id that was not found, not its numeric
    // value.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
