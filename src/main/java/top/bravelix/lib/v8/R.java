package top.bravelix.lib.v8;

public final class R {
    private R() {
    }

}
