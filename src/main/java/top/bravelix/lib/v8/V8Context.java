/*
 * Holds one native context handle, created right after V8Loader.init loads the library. Each
 * public and package-private operation passes that handle as the first argument to a matching
 * native method. V8Object instances reach the package-private setProperty, stringify and
 * releaseObject methods with their own object handle. close zeroes the handle after destroying it.
 */
package top.bravelix.lib.v8;

public class V8Context implements AutoCloseable {
    private long contextPointer;

    public V8Context() {
        // The library must be loaded before the first native call. Because init is idempotent,
        // every construction can call it.
        V8Loader.init();
        contextPointer = nativeCreateContext();
    }

    private native long nativeCreateContext();

    private native void nativeDestroyContext(long ptr);

    private native Object nativeEvaluate(long ptr, String script, String resource);

    private native int nativeExecutePendingJob(long ptr);

    private native long nativeCreateObject(long ptr);

    private native long nativeGetGlobalObject(long ptr);

    public static V8Context create() {
        return new V8Context();
    }

    public Object evaluate(String script, String resource) {
        return nativeEvaluate(contextPointer, script, resource);
    }

    public int executePendingJob() {
        return nativeExecutePendingJob(contextPointer);
    }

    public V8Object createNewJSObject() {
        // Each factory wraps the returned handle together with this context, so later V8Object
        // calls route back through this instance.
        var result = nativeCreateObject(contextPointer);
        return new V8Object(this, result);
    }

    public V8Object getGlobalObject() {
        var result = nativeGetGlobalObject(contextPointer);
        return new V8Object(this, result);
    }

    private native void nativeSetProperty(long contextPtr, long objectPtr, String key, V8CallFunction callback);

    void setProperty(long objectPtr, String key, V8CallFunction callback) {
        nativeSetProperty(contextPointer, objectPtr, key, callback);
    }

    private native void nativeSetPropertyObject(long contextPtr, long objectPtr, String key, long value);

    void setProperty(long objectPtr, String key, long value) {
        nativeSetPropertyObject(contextPointer, objectPtr, key, value);
    }

    private native String nativeStringify(long contextPtr, long objectPtr);

    String stringify(long objectPtr) {
        return nativeStringify(contextPointer, objectPtr);
    }
    private native void nativeReleaseObject(long contextPtr, long objectPtr);
    void releaseObject(long objectPtr) {
        nativeReleaseObject(contextPointer, objectPtr);
    }

    @Override
    public void close() {
        // Zero marks a destroyed context, so a second close, for example from try-with-resources
        // after a manual close, skips nativeDestroyContext.
        if (contextPointer != 0) {
            nativeDestroyContext(contextPointer);
            contextPointer = 0;
        }
    }
}
