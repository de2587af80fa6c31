/*
 * QuickJS leaves queued promise jobs until the host runs them, one per pending-job call, but
 * evaluate here runs them all before it returns, so a script's then callbacks have already fired
 * when its result comes back.
 */
package top.bravelix.lib.jshost;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;
import org.mozilla.javascript.BaseFunction;
import org.mozilla.javascript.Context;
import org.mozilla.javascript.ContextFactory;
import org.mozilla.javascript.NativeJSON;
import org.mozilla.javascript.Scriptable;
import org.mozilla.javascript.ScriptableObject;
import org.mozilla.javascript.Undefined;
import org.mozilla.javascript.Wrapper;
import top.bravelix.lib.quickjs.JSCallFunction;
import top.bravelix.lib.v8.V8CallFunction;

/**
 * Stand-in for the QuickJS and V8 engines behind top.bravelix.lib.quickjs and top.bravelix.lib.v8:
 * the native stand-in (stubs/native/jsengine.c) hands each native method here, and the scripts run in
 * Rhino. Contexts and objects are known to the callers by number, as the native engines' pointers are.
 * Script objects passed to a Java callback arrive as their JSON text; bytecode cannot run here.
 */
public final class RhinoHost {
    private static final ContextFactory FACTORY = new ContextFactory();
    private static final AtomicLong NEXT = new AtomicLong(1);
    private static final Map<Long, Engine> CONTEXTS = new ConcurrentHashMap<>();
    private static final Map<Long, Scriptable> OBJECTS = new ConcurrentHashMap<>();

    private RhinoHost() {
    }

    /** A script object that the native side wraps in the engine's object class. */
    public static final class Handle {
        final long pointer;

        Handle(long pointer) {
            this.pointer = pointer;
        }
    }

    private static final class Engine {
        final Context context;
        final ScriptableObject scope;

        Engine(Context context, ScriptableObject scope) {
            this.context = context;
            this.scope = scope;
        }
    }

    public static long pointerOf(Object handle) {
        return ((Handle) handle).pointer;
    }

    public static long createContext() {
        Context context = FACTORY.enterContext();
        try {
            context.setLanguageVersion(Context.VERSION_ES6);
            context.setOptimizationLevel(-1);
            long id = NEXT.getAndIncrement();
            CONTEXTS.put(id, new Engine(context, context.initStandardObjects()));
            return id;
        } finally {
            Context.exit();
        }
    }

    public static void destroyContext(long id) {
        CONTEXTS.remove(id);
    }

    /** Runs body with the context's Rhino context entered on this thread. */
    private static <T> T within(long id, java.util.function.Function<Engine, T> body) {
        Engine engine = CONTEXTS.get(id);
        if (engine == null) throw new IllegalStateException("JavaScript context " + id + " is closed");
        boolean entered = Context.getCurrentContext() != engine.context;
        if (entered) FACTORY.enterContext(engine.context);
        try {
            return body.apply(engine);
        } finally {
            if (entered) Context.exit();
        }
    }

    public static Object evaluate(long id, String script, String fileName) {
        return within(id, engine -> {
            Object result = engine.context.evaluateString(engine.scope, script, fileName, 1, null);
            engine.context.processMicrotasks();
            return toJava(result);
        });
    }

    public static Object execute(long id, byte[] bytecode) {
        throw new UnsupportedOperationException("QuickJS bytecode cannot run on the Rhino stand-in");
    }

    /** Runs every queued promise job; none are left afterwards. */
    public static int executePendingJob(long id) {
        // QuickJS's pending-job call runs a single job and returns 1 when it ran one, but this
        // returns 0 even after jobs ran, so a caller looping until 0 stops after one pass.
        return within(id, engine -> {
            engine.context.processMicrotasks();
            return 0;
        });
    }

    public static long createObject(long id) {
        return within(id, engine -> register(engine.context.newObject(engine.scope)));
    }

    public static long globalObject(long id) {
        return within(id, engine -> register(engine.scope));
    }

    public static void setFunction(long id, long object, String name, Object function) {
        within(id, engine -> {
            ScriptableObject.putProperty(OBJECTS.get(object), name, new BaseFunction(engine.scope, ScriptableObject.getFunctionPrototype(engine.scope)) {
                @Override
                public Object call(Context cx, Scriptable scope, Scriptable thisObj, Object[] args) {
                    Object[] values = new Object[args.length];
                    for (int i = 0; i < args.length; i++) {
                        Object value = toJava(args[i]);
                        values[i] = value instanceof Handle ? stringify(cx, engine.scope, OBJECTS.remove(((Handle) value).pointer)) : value;
                    }
                    Object result = function instanceof JSCallFunction
                            ? ((JSCallFunction) function).call(values)
                            : ((V8CallFunction) function).call(values);
                    return result == null ? Undefined.instance : Context.javaToJS(result, engine.scope);
                }
            });
            return null;
        });
    }

    public static void setObject(long id, long object, String name, long value) {
        within(id, engine -> {
            ScriptableObject.putProperty(OBJECTS.get(object), name, OBJECTS.get(value));
            return null;
        });
    }

    public static String stringify(long id, long object) {
        return within(id, engine -> stringify(engine.context, engine.scope, OBJECTS.get(object)));
    }

    public static void releaseObject(long id, long object) {
        OBJECTS.remove(object);
    }

    private static String stringify(Context cx, Scriptable scope, Object value) {
        Object json = NativeJSON.stringify(cx, scope, value, null, null);
        return json instanceof CharSequence ? json.toString() : null;
    }

    private static long register(Scriptable object) {
        long pointer = NEXT.getAndIncrement();
        OBJECTS.put(pointer, object);
        return pointer;
    }

    private static Object toJava(Object value) {
        if (value == null || value instanceof Undefined) return null;
        if (value instanceof Wrapper) return ((Wrapper) value).unwrap();
        if (value instanceof CharSequence) return value.toString();
        if (value instanceof Number || value instanceof Boolean) return value;
        if (value instanceof Scriptable) return new Handle(register((Scriptable) value));
        return value.toString();
    }
}
