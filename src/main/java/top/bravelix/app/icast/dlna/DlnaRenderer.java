/*
 * Playback operations the DLNA server invokes when translating SOAP actions, plus state() for
 * answering query actions.
 */
package top.bravelix.app.icast.dlna;

public interface DlnaRenderer {
    void setMedia(String url, String metadata, String title);

    void play();

    void pause();

    void stop();

    void seek(double seconds);

    void setVolume(int volume);

    void setMuted(boolean muted);

    void setSpeed(double speed);

    DlnaMediaState state();
}
