/*
 * Mutable playback values a renderer exposes; the SOAP server reads them to answer transport,
 * position, volume and mute queries.
 */
package top.bravelix.app.icast.dlna;

public final class DlnaMediaState {
    public String transportState = "STOPPED";
    public String url;
    public String title;
    public String metadata = "";
    public double positionSeconds;
    public double durationSeconds;
    public int volume = 100;
    public boolean muted;
    public double speed = 1.0;
}
