/*
 * Stand-in for the native libraries behind top.bravelix.lib.quickjs (libquickjs-wrapper) and
 * top.bravelix.lib.v8 (libv8-wrapper), which have no build for this machine. The same file is built
 * under both names; each native method of QuickJSContext and V8Context hands its call to
 * top.bravelix.lib.jshost.RhinoHost, which runs the scripts in Rhino (org.mozilla:rhino).
 */
#include <jni.h>

#define HOST "top/bravelix/lib/jshost/RhinoHost"

static jclass host(JNIEnv *env) {
    /* From a native method, FindClass uses the loader of the class that declares it. */
    return (*env)->FindClass(env, HOST);
}

static jmethodID method(JNIEnv *env, jclass cls, const char *name, const char *sig) {
    return cls ? (*env)->GetStaticMethodID(env, cls, name, sig) : NULL;
}

/* A script object comes back from the host as a handle; it is wrapped in the engine's own class. */
static jobject wrap(JNIEnv *env, jobject owner, jobject value, const char *wrapper, const char *ctorSig) {
    jclass cls = host(env);
    if (value == NULL || cls == NULL) return value;
    jclass handle = (*env)->FindClass(env, HOST "$Handle");
    if (handle == NULL || !(*env)->IsInstanceOf(env, value, handle)) return value;
    jlong pointer = (*env)->CallStaticLongMethod(env, cls, method(env, cls, "pointerOf", "(Ljava/lang/Object;)J"), value);
    jclass wrapperClass = (*env)->FindClass(env, wrapper);
    if (wrapperClass == NULL) return NULL;
    return (*env)->NewObject(env, wrapperClass, (*env)->GetMethodID(env, wrapperClass, "<init>", ctorSig), owner, pointer);
}

static jlong createContext(JNIEnv *env) {
    jclass cls = host(env);
    jmethodID m = method(env, cls, "createContext", "()J");
    return m ? (*env)->CallStaticLongMethod(env, cls, m) : 0;
}

static void destroyContext(JNIEnv *env, jlong ctx) {
    jclass cls = host(env);
    jmethodID m = method(env, cls, "destroyContext", "(J)V");
    if (m) (*env)->CallStaticVoidMethod(env, cls, m, ctx);
}

static jobject evaluate(JNIEnv *env, jlong ctx, jstring script, jstring file) {
    jclass cls = host(env);
    jmethodID m = method(env, cls, "evaluate", "(JLjava/lang/String;Ljava/lang/String;)Ljava/lang/Object;");
    return m ? (*env)->CallStaticObjectMethod(env, cls, m, ctx, script, file) : NULL;
}

static jint executePendingJob(JNIEnv *env, jlong ctx) {
    jclass cls = host(env);
    jmethodID m = method(env, cls, "executePendingJob", "(J)I");
    return m ? (*env)->CallStaticIntMethod(env, cls, m, ctx) : 0;
}

static jlong objectOf(JNIEnv *env, const char *name, jlong ctx) {
    jclass cls = host(env);
    jmethodID m = method(env, cls, name, "(J)J");
    return m ? (*env)->CallStaticLongMethod(env, cls, m, ctx) : 0;
}

static void setFunction(JNIEnv *env, jlong ctx, jlong object, jstring name, jobject function) {
    jclass cls = host(env);
    jmethodID m = method(env, cls, "setFunction", "(JJLjava/lang/String;Ljava/lang/Object;)V");
    if (m) (*env)->CallStaticVoidMethod(env, cls, m, ctx, object, name, function);
}

static void setObject(JNIEnv *env, jlong ctx, jlong object, jstring name, jlong value) {
    jclass cls = host(env);
    jmethodID m = method(env, cls, "setObject", "(JJLjava/lang/String;J)V");
    if (m) (*env)->CallStaticVoidMethod(env, cls, m, ctx, object, name, value);
}

static jstring stringify(JNIEnv *env, jlong ctx, jlong object) {
    jclass cls = host(env);
    jmethodID m = method(env, cls, "stringify", "(JJ)Ljava/lang/String;");
    return m ? (jstring) (*env)->CallStaticObjectMethod(env, cls, m, ctx, object) : NULL;
}

static void releaseObject(JNIEnv *env, jlong ctx, jlong object) {
    jclass cls = host(env);
    jmethodID m = method(env, cls, "releaseObject", "(JJ)V");
    if (m) (*env)->CallStaticVoidMethod(env, cls, m, ctx, object);
}

/* top.bravelix.lib.quickjs.QuickJSContext */
#define QJS(name) Java_top_bravelix_lib_quickjs_QuickJSContext_##name
JNIEXPORT jlong JNICALL QJS(nativeCreateContext)(JNIEnv *env, jobject self) { return createContext(env); }
JNIEXPORT jobject JNICALL QJS(nativeEvaluate)(JNIEnv *env, jobject self, jlong ctx, jstring script, jstring file) {
    return wrap(env, self, evaluate(env, ctx, script, file), "top/bravelix/lib/quickjs/JSObject",
                "(Ltop/bravelix/lib/quickjs/QuickJSContext;J)V");
}
JNIEXPORT jobject JNICALL QJS(nativeExecute)(JNIEnv *env, jobject self, jlong ctx, jbyteArray bytecode) {
    jclass cls = host(env);
    jmethodID m = method(env, cls, "execute", "(J[B)Ljava/lang/Object;");
    return m ? (*env)->CallStaticObjectMethod(env, cls, m, ctx, bytecode) : NULL;
}
JNIEXPORT jint JNICALL QJS(nativeExecutePendingJob)(JNIEnv *env, jobject self, jlong ctx) { return executePendingJob(env, ctx); }
JNIEXPORT void JNICALL QJS(nativeDestroyContext)(JNIEnv *env, jobject self, jlong ctx) { destroyContext(env, ctx); }
JNIEXPORT jlong JNICALL QJS(nativeCreateObject)(JNIEnv *env, jobject self, jlong ctx) { return objectOf(env, "createObject", ctx); }
JNIEXPORT void JNICALL QJS(nativeSetProperty)(JNIEnv *env, jobject self, jlong ctx, jlong object, jstring name, jobject function) {
    setFunction(env, ctx, object, name, function);
}
JNIEXPORT void JNICALL QJS(nativeSetPropertyObject)(JNIEnv *env, jobject self, jlong ctx, jlong object, jstring name, jlong value) {
    setObject(env, ctx, object, name, value);
}
JNIEXPORT jstring JNICALL QJS(nativeStringify)(JNIEnv *env, jobject self, jlong ctx, jlong object) { return stringify(env, ctx, object); }
JNIEXPORT jlong JNICALL QJS(nativeGetGlobalObject)(JNIEnv *env, jobject self, jlong ctx) { return objectOf(env, "globalObject", ctx); }
JNIEXPORT void JNICALL QJS(nativeReleaseObject)(JNIEnv *env, jobject self, jlong ctx, jlong object) { releaseObject(env, ctx, object); }

/* top.bravelix.lib.v8.V8Context */
#define V8(name) Java_top_bravelix_lib_v8_V8Context_##name
JNIEXPORT jlong JNICALL V8(nativeCreateContext)(JNIEnv *env, jobject self) { return createContext(env); }
JNIEXPORT void JNICALL V8(nativeDestroyContext)(JNIEnv *env, jobject self, jlong ctx) { destroyContext(env, ctx); }
JNIEXPORT jobject JNICALL V8(nativeEvaluate)(JNIEnv *env, jobject self, jlong ctx, jstring script, jstring file) {
    return wrap(env, self, evaluate(env, ctx, script, file), "top/bravelix/lib/v8/V8Object",
                "(Ltop/bravelix/lib/v8/V8Context;J)V");
}
JNIEXPORT jint JNICALL V8(nativeExecutePendingJob)(JNIEnv *env, jobject self, jlong ctx) { return executePendingJob(env, ctx); }
JNIEXPORT jlong JNICALL V8(nativeCreateObject)(JNIEnv *env, jobject self, jlong ctx) { return objectOf(env, "createObject", ctx); }
JNIEXPORT jlong JNICALL V8(nativeGetGlobalObject)(JNIEnv *env, jobject self, jlong ctx) { return objectOf(env, "globalObject", ctx); }
JNIEXPORT void JNICALL V8(nativeSetProperty)(JNIEnv *env, jobject self, jlong ctx, jlong object, jstring name, jobject function) {
    setFunction(env, ctx, object, name, function);
}
JNIEXPORT void JNICALL V8(nativeSetPropertyObject)(JNIEnv *env, jobject self, jlong ctx, jlong object, jstring name, jlong value) {
    setObject(env, ctx, object, name, value);
}
JNIEXPORT jstring JNICALL V8(nativeStringify)(JNIEnv *env, jobject self, jlong ctx, jlong object) { return stringify(env, ctx, object); }
JNIEXPORT void JNICALL V8(nativeReleaseObject)(JNIEnv *env, jobject self, jlong ctx, jlong object) { releaseObject(env, ctx, object); }
