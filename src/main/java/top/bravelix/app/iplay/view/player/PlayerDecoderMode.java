/*
 * Decoder choice held by PlayerRuntime, which falls back to Auto.
 */
package top.bravelix.app.iplay.view.player;

public enum PlayerDecoderMode {
    Auto,
    Hardware,
    Software,
}
