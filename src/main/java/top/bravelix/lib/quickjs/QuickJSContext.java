/*
 * Owns one native script context handle: the constructor creates it and close frees it. Each
 * operation calls a private native method with that handle first. Scripts run through evaluate
 * (source text plus a file name) or execute (bytecode), and executePendingJob runs queued jobs.
 * Objects are returned as JSObject wrappers around native handles, and the package-private helpers
 * let those wrappers act on this context. The native methods throw UnsatisfiedLinkError unless the
 * library is loaded first, as QuickJSLoader.init does.
 */
package top.bravelix.lib.quickjs;

public class QuickJSContext implements AutoCloseable{
    /**
     * Zero means closed; close checks it and then sets it.
     */
    private long contextPointer;

    /***
     * Create new quick js context
     */
    public QuickJSContext() {
        contextPointer = nativeCreateContext();
    }

    /***
     * 创建上下文对象 QuickJSContext
     *
     * @return QuickJSContext
     */
    public static QuickJSContext create() {
        return new QuickJSContext();
    }

    public Object evaluate(String str, String fileName) {
        return nativeEvaluate(contextPointer, str, fileName);
    }

    public Object execute(byte[] bytecode) {
        return nativeExecute(contextPointer, bytecode);
    }

    public int executePendingJob() {
        return nativeExecutePendingJob(contextPointer);
    }

    public JSObject createNewJSObject() {
        long pointer = nativeCreateObject(contextPointer);
        return new JSObject(this, pointer);
    }

    public JSObject getGlobalObject() {
        long pointer = nativeGetGlobalObject(contextPointer);
        return new JSObject(this, pointer);
    }

    void setProperty(long object, String name, JSCallFunction function) {
        nativeSetProperty(contextPointer, object, name, function);
    }

    /**
     * value is another object's native handle, taken from a JSObject.
     */
    void setProperty(long object, String name, long value) {
        nativeSetPropertyObject(contextPointer, object, name, value);
    }

    String stringify(long object) {
        return nativeStringify(contextPointer, object);
    }

    void releaseObject(long object) {
        nativeReleaseObject(contextPointer, object);
    }

    @Override
    public void close() {
        // Because the handle is reset to zero, a second close, such as a manual call followed by
        // try-with-resources, skips the native destroy.
        if (contextPointer != 0) {
            nativeDestroyContext(contextPointer);
            contextPointer = 0;
        }
    }

    private native long nativeCreateContext();
    private native Object nativeEvaluate(long pointer, String str, String fileName);
    private native Object nativeExecute(long pointer, byte[] bytecode);
    private native int nativeExecutePendingJob(long pointer);
    private native void nativeDestroyContext(long pointer);
    private native long nativeCreateObject(long pointer);
    private native void nativeSetProperty(long context, long object, String name, JSCallFunction function);
    private native void nativeSetPropertyObject(long context, long object, String name, long value);
    private native String nativeStringify(long context, long object);
    private native long nativeGetGlobalObject(long pointer);
    private native void nativeReleaseObject(long context, long object);
}
