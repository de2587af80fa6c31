package top.bravelix.app.iplay.module;

import java.lang.ref.WeakReference;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The app-wide registry of shared objects, keyed by their type.
 */
public final class Bean {
    private static final Map<Class<?>, Object> beans = new ConcurrentHashMap<>();
    // Watchers are held weakly: screens register a new one on each composition.
    private static final Map<Class<?>, List<WeakReference<Object>>> watchers = new ConcurrentHashMap<>();

    private Bean() {
    }

    /**
     * The registered object, or, for an interface that has watchers and no registered object, one that
     * passes each call on to every live watcher.
     */
    @SuppressWarnings("unchecked")
    public static <T> T XGET(Class<T> type) {
        Object bean = beans.get(type);
        if (bean != null || !type.isInterface() || live(type).isEmpty()) {
            return (T) bean;
        }
        return (T) Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[]{type}, (proxy, method, args) -> {
            if (method.getDeclaringClass() == Object.class) {
                return method.invoke(live(type).isEmpty() ? Bean.class : live(type).get(0), args);
            }
            Object result = null;
            for (Object watcher : live(type)) {
                result = method.invoke(watcher, args);
            }
            return result;
        });
    }

    /** Registers the object for its type; null removes the entry. */
    public static <T> void XSET(Class<T> type, T value) {
        if (value == null) {
            beans.remove(type);
        } else {
            beans.put(type, value);
        }
    }

    /** Adds a watcher that hears the calls made on XGET(type). */
    public static <T> void XWATCH(Class<T> type, T watcher) {
        List<WeakReference<Object>> list = watchers.computeIfAbsent(type, k -> new CopyOnWriteArrayList<>());
        list.removeIf(ref -> ref.get() == null || ref.get() == watcher);
        list.add(new WeakReference<>(watcher));
    }

    private static List<Object> live(Class<?> type) {
        List<Object> result = new ArrayList<>();
        List<WeakReference<Object>> list = watchers.get(type);
        if (list != null) {
            for (WeakReference<Object> ref : list) {
                Object watcher = ref.get();
                if (watcher != null) {
                    result.add(watcher);
                }
            }
        }
        return result;
    }
}
