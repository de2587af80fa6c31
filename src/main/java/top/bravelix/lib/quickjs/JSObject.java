/*
 * Wraps a native object handle with the context that made it, and forwards property binding,
 * stringification and release to that context's package-private methods, which add the context
 * handle.
 */
package top.bravelix.lib.quickjs;

public class JSObject {
    private final QuickJSContext context;

    private final long pointer;

    /**
     * Package-private, so only code in this package, such as QuickJSContext, creates wrappers.
     */
    JSObject(QuickJSContext context, long pointer) {
        this.context = context;
        this.pointer = pointer;
    }

    public void setProperty(String name, JSCallFunction function) {
        context.setProperty(pointer, name, function);
    }

    public void setProperty(String name, JSObject object) {
        context.setProperty(pointer, name, object.pointer);
    }

    public String stringify() {
        return context.stringify(pointer);
    }

    public void release() {
        context.releaseObject(pointer);
    }

}
