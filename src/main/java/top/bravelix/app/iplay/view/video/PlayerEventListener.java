package top.bravelix.app.iplay.view.video;

/**
 * Receives a kernel's property changes; the other calls come from player controls and default to
 * doing nothing.
 */
public interface PlayerEventListener {
    void onPropertyChange(PlayerPropertyType property, Object value);

    default void onWindowSizeChange() {}
    default void onSelectSubtitle() {}
    default void onSelectAudio() {}
    default void onSelectVideo() {}
    default void onPipEnter() {}
    default void onTapPlaylist() {}
    default void onTapComment() {}
    default void onOrientationChange() {}
    default void onAdvanceConfig() {}
}
