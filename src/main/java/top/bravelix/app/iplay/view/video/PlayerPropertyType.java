package top.bravelix.app.iplay.view.video;

/**
 * Player properties a kernel reports through PlayerEventListener.onPropertyChange. Values: Pause
 * and EofReached a Boolean, TimePos and Duration seconds (Double), TrackList none.
 */
public enum PlayerPropertyType {
    TrackList,
    EofReached,
    Duration,
    TimePos,
    Pause
}
