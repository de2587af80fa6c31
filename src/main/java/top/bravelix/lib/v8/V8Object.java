/*
 * Pairs a native object handle with the context that created it. Every method delegates to that
 * context, passing the stored handle.
 */
package top.bravelix.lib.v8;

public class V8Object {
    private final V8Context context;
    private final long pointer;
    V8Object(V8Context context, long pointer) {
        this.context = context;
        this.pointer = pointer;
    }
    public void setProperty(String key, V8CallFunction callback) {
        context.setProperty(pointer, key, callback);
    }

    public void setProperty(String key, V8Object value) {
        // Only the other object's raw handle is forwarded; its own context reference is not used.
        context.setProperty(pointer, key, value.pointer);
    }

    public String stringify() {
        return context.stringify(pointer);
    }

    public void release() {
        context.releaseObject(pointer);
    }
}
