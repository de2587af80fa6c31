/*
 * Holds typed references to the views of the player_control layout, so callers reach them as
 * fields instead of repeated id lookups. The inflate overloads build that layout detached,
 * optionally add it to a parent, and then hand the root to bind. bind looks up each of the 26
 * child ids in turn and calls the private constructor only after every lookup succeeds, so a built
 * instance never lacks a view. If any lookup fails, bind throws a NullPointerException carrying
 * that id's resource name instead of returning a partial binding.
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

/**
 * Implements ViewBinding, so code that knows only the interface can still reach the root through
 * getRoot. The class and all its view fields are final, so the set of views is fixed once bind
 * returns.
 */
public final class PlayerControlBinding implements ViewBinding {
  /**
   * Root of the inflated layout. It is kept private and returned through getRoot, whose
   * ConstraintLayout return type narrows the View declared by ViewBinding, so callers need no
   * cast.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final PlayerControlItemView advanceConfig;

  @NonNull
  public final PlayerControlItemView backward;

  @NonNull
  public final TextView battery;

  @NonNull
  public final ImageView batteryIcon;

  @NonNull
  public final ConstraintLayout bottomBar;

  @NonNull
  public final PlayerControlItemView caption;

  @NonNull
  public final PlayerControlItemView comment;

  @NonNull
  public final TextView datetime;

  @NonNull
  public final PlayerControlItemView exit;

  @NonNull
  public final PlayerControlItemView forward;

  @NonNull
  public final ImageView logo;

  @NonNull
  public final ImageView networkIcon;

  @NonNull
  public final TextView networkSpeed;

  @NonNull
  public final PlayerControlItemView orientation;

  @NonNull
  public final PlayerControlItemView pipEnter;

  @NonNull
  public final PlayerControlItemView play;

  @NonNull
  public final PlayerControlItemView playlist;

  @NonNull
  public final PlayerSlider slider;

  @NonNull
  public final PlayerControlItemView speed;

  @NonNull
  public final TextView speedLabel;

  @NonNull
  public final ConstraintLayout statusBar;

  @NonNull
  public final TextView timeLabel;

  @NonNull
  public final TextView titleLabel;

  @NonNull
  public final ConstraintLayout topBar;

  @NonNull
  public final PlayerControlItemView video;

  @NonNull
  public final PlayerControlItemView voice;

  /**
   * Private, so the only way to obtain an instance is bind, directly or through inflate. Arguments
   * must follow the field order exactly: many share the PlayerControlItemView type, so a swap
   * would still compile but wire the wrong view to a field.
   */
  private PlayerControlBinding(@NonNull ConstraintLayout rootView,
      @NonNull PlayerControlItemView advanceConfig, @NonNull PlayerControlItemView backward,
      @NonNull TextView battery, @NonNull ImageView batteryIcon,
      @NonNull ConstraintLayout bottomBar, @NonNull PlayerControlItemView caption,
      @NonNull PlayerControlItemView comment, @NonNull TextView datetime,
      @NonNull PlayerControlItemView exit, @NonNull PlayerControlItemView forward,
      @NonNull ImageView logo, @NonNull ImageView networkIcon, @NonNull TextView networkSpeed,
      @NonNull PlayerControlItemView orientation, @NonNull PlayerControlItemView pipEnter,
      @NonNull PlayerControlItemView play, @NonNull PlayerControlItemView playlist,
      @NonNull PlayerSlider slider, @NonNull PlayerControlItemView speed,
      @NonNull TextView speedLabel, @NonNull ConstraintLayout statusBar,
      @NonNull TextView timeLabel, @NonNull TextView titleLabel, @NonNull ConstraintLayout topBar,
      @NonNull PlayerControlItemView video, @NonNull PlayerControlItemView voice) {
    this.rootView = rootView;
    this.advanceConfig = advanceConfig;
    this.backward = backward;
    this.battery = battery;
    this.batteryIcon = batteryIcon;
    this.bottomBar = bottomBar;
    this.caption = caption;
    this.comment = comment;
    this.datetime = datetime;
    this.exit = exit;
    this.forward = forward;
    this.logo = logo;
    this.networkIcon = networkIcon;
    this.networkSpeed = networkSpeed;
    this.orientation = orientation;
    this.pipEnter = pipEnter;
    this.play = play;
    this.playlist = playlist;
    this.slider = slider;
    this.speed = speed;
    this.speedLabel = speedLabel;
    this.statusBar = statusBar;
    this.timeLabel = timeLabel;
    this.titleLabel = titleLabel;
    this.topBar = topBar;
    this.video = video;
    this.voice = voice;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  /**
   * Shortcut for inflating without a parent. The resulting root gets no layout params from a
   * container and is not attached anywhere.
   */
  @NonNull
  public static PlayerControlBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static PlayerControlBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent with attachToParent false lets the inflater build layout params from parent
    // while leaving the view detached. Attaching is done separately below, so bind always receives
    // the layout's own root rather than the parent.
    View root = inflater.inflate(R.layout.player_control, parent, false);
    // When attachToParent is true, parent must be non-null, since it is dereferenced here without
    // a check.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static PlayerControlBinding bind(@NonNull View rootView) {
    // Each lookup updates id so the error names the first missing view.
    int id;
    // Labeled block: every failed lookup breaks out to the throw below, and only a run in which
    // all 26 lookups succeed reaches the return inside the block.
    missingId: {
      id = R.id.advance_config;
      // findChildViewById returns the view typed as the variable it is assigned to. If the view
      // with this id is of another class, the assignment fails with ClassCastException rather than
      // yielding null.
      PlayerControlItemView advanceConfig = ViewBindings.findChildViewById(rootView, id);
      if (advanceConfig == null) {
        // The order of the checks decides which id is reported. If both slider and voice are
        // absent, bind stops at slider because it is checked first, and voice is never looked up.
        break missingId;
      }

      id = R.id.backward;
      PlayerControlItemView backward = ViewBindings.findChildViewById(rootView, id);
      if (backward == null) {
        break missingId;
      }

      id = R.id.battery;
      TextView battery = ViewBindings.findChildViewById(rootView, id);
      if (battery == null) {
        break missingId;
      }

      id = R.id.battery_icon;
      ImageView batteryIcon = ViewBindings.findChildViewById(rootView, id);
      if (batteryIcon == null) {
        break missingId;
      }

      id = R.id.bottomBar;
      ConstraintLayout bottomBar = ViewBindings.findChildViewById(rootView, id);
      if (bottomBar == null) {
        break missingId;
      }

      id = R.id.caption;
      PlayerControlItemView caption = ViewBindings.findChildViewById(rootView, id);
      if (caption == null) {
        break missingId;
      }

      id = R.id.comment;
      PlayerControlItemView comment = ViewBindings.findChildViewById(rootView, id);
      if (comment == null) {
        break missingId;
      }

      id = R.id.datetime;
      TextView datetime = ViewBindings.findChildViewById(rootView, id);
      if (datetime == null) {
        break missingId;
      }

      id = R.id.exit;
      PlayerControlItemView exit = ViewBindings.findChildViewById(rootView, id);
      if (exit == null) {
        break missingId;
      }

      id = R.id.forward;
      PlayerControlItemView forward = ViewBindings.findChildViewById(rootView, id);
      if (forward == null) {
        break missingId;
      }

      id = R.id.logo;
      ImageView logo = ViewBindings.findChildViewById(rootView, id);
      if (logo == null) {
        break missingId;
      }

      id = R.id.network_icon;
      ImageView networkIcon = ViewBindings.findChildViewById(rootView, id);
      if (networkIcon == null) {
        break missingId;
      }

      id = R.id.network_speed;
      TextView networkSpeed = ViewBindings.findChildViewById(rootView, id);
      if (networkSpeed == null) {
        break missingId;
      }

      id = R.id.orientation;
      PlayerControlItemView orientation = ViewBindings.findChildViewById(rootView, id);
      if (orientation == null) {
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

      id = R.id.speed;
      PlayerControlItemView speed = ViewBindings.findChildViewById(rootView, id);
      if (speed == null) {
        break missingId;
      }

      id = R.id.speedLabel;
      TextView speedLabel = ViewBindings.findChildViewById(rootView, id);
      if (speedLabel == null) {
        break missingId;
      }

      id = R.id.statusBar;
      ConstraintLayout statusBar = ViewBindings.findChildViewById(rootView, id);
      if (statusBar == null) {
        break missingId;
      }

      id = R.id.timeLabel;
      TextView timeLabel = ViewBindings.findChildViewById(rootView, id);
      if (timeLabel == null) {
        break missingId;
      }

      id = R.id.titleLabel;
      TextView titleLabel = ViewBindings.findChildViewById(rootView, id);
      if (titleLabel == null) {
        break missingId;
      }

      id = R.id.topBar;
      ConstraintLayout topBar = ViewBindings.findChildViewById(rootView, id);
      if (topBar == null) {
        break missingId;
      }

      id = R.id.video;
      PlayerControlItemView video = ViewBindings.findChildViewById(rootView, id);
      if (video == null) {
        break missingId;
      }

      id = R.id.voice;
      PlayerControlItemView voice = ViewBindings.findChildViewById(rootView, id);
      if (voice == null) {
        break missingId;
      }

      // rootView is cast to ConstraintLayout only after all children were found. A root of another
      // class that still has every id fails here with ClassCastException.
      return new PlayerControlBinding((ConstraintLayout) rootView, advanceConfig, backward, battery,
          batteryIcon, bottomBar, caption, comment, datetime, exit, forward, logo, networkIcon,
          networkSpeed, orientation, pipEnter, play, playlist, slider, speed, speedLabel, statusBar,
          timeLabel, titleLabel, topBar, video, voice);
    }
    // id still holds the last value assigned, which is the one whose lookup returned null.
    // getResourceName turns it into the readable package:type/name form used in the message.
    String missingId = rootView.getResources().getResourceName(id);
    // Thrown as a NullPointerException, so a layout missing a required view fails when bind runs
    // rather than later, when a field would be dereferenced.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
