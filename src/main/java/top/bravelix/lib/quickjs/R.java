package top.bravelix.lib.quickjs;

public final class R {
    private R() {
        // Prevent outside initialization
    }
}
