/*
 * Holds one process-wide cast status (renderer running flag, endpoint, device name, transport
 * state, current media, last error) plus a capped, newest-first log, all in static fields guarded
 * by a single lock. Every mutator changes fields under the lock, then builds one immutable
 * Snapshot after releasing it and hands that Snapshot to each registered listener on the caller's
 * thread. Snapshots copy the log list, so a snapshot a listener keeps does not change when later
 * entries are added.
 */
package top.bravelix.app.icast;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.CopyOnWriteArrayList;

public final class CastStatusStore {
    public record Snapshot(
            boolean running,
            String endpoint,
            String friendlyName,
            String transportState,
            String currentTitle,
            String currentUrl,
            String error,
            List<String> logs
    ) {}

    public interface Listener {
        void onCastStatusChanged(Snapshot snapshot);
    }

    private static final int MAX_LOGS = 200;
    /**
     * SimpleDateFormat is not thread-safe; it is only used inside the synchronized block in
     * appendLog.
     */
    private static final SimpleDateFormat TIME_FORMAT = new SimpleDateFormat("HH:mm:ss.SSS", Locale.US);
    private static final Object lock = new Object();
    private static final ArrayList<String> logs = new ArrayList<>();
    /**
     * Copy-on-write lets notifyListeners iterate without the lock while listeners are added or
     * removed.
     */
    private static final CopyOnWriteArrayList<Listener> listeners = new CopyOnWriteArrayList<>();
    private static boolean running;
    private static String endpoint = "";
    private static String friendlyName = "iCast Android";
    private static String transportState = "STOPPED";
    private static String currentTitle = "No media";
    private static String currentUrl = "";
    private static String error = "";

    private CastStatusStore() {
    }

    public static Snapshot snapshot() {
        synchronized (lock) {
            return new Snapshot(running, endpoint, friendlyName, transportState, currentTitle, currentUrl, error, new ArrayList<>(logs));
        }
    }

    /**
     * Blank or null names keep the previous friendlyName. An error is recorded only when inactive,
     * but a non-blank activeError is logged either way, e.g. (true, "x", null, "warn") leaves
     * error "" and adds a "[DLNA] warn" entry. In that case listeners are notified twice, once by
     * appendLog and once here.
     */
    public static void setRendererState(boolean active, String activeEndpoint, String activeFriendlyName, String activeError) {
        synchronized (lock) {
            running = active;
            endpoint = activeEndpoint == null ? "" : activeEndpoint;
            friendlyName = activeFriendlyName == null || activeFriendlyName.isBlank() ? friendlyName : activeFriendlyName;
            error = active || activeError == null ? "" : activeError;
        }
        if (activeError != null && !activeError.isBlank()) {
            appendLog("DLNA", activeError);
        }
        notifyListeners();
    }

    /**
     * Unlike setRendererState, a null or blank endpoint keeps the previous endpoint instead of
     * clearing it.
     */
    public static void markRendererActive(String activeEndpoint, String activeFriendlyName) {
        synchronized (lock) {
            running = true;
            if (activeEndpoint != null && !activeEndpoint.isBlank()) {
                endpoint = activeEndpoint;
            }
            if (activeFriendlyName != null && !activeFriendlyName.isBlank()) {
                friendlyName = activeFriendlyName;
            }
            error = "";
        }
        notifyListeners();
    }

    /**
     * A null state keeps the current transport state, and a null or blank title resets to "No
     * media".
     */
    public static void setMediaState(String state, String title, String url) {
        synchronized (lock) {
            transportState = state == null ? transportState : state;
            currentTitle = title == null || title.isBlank() ? "No media" : title;
            currentUrl = url == null ? "" : url;
        }
        notifyListeners();
    }

    public static void appendLog(String source, String message) {
        synchronized (lock) {
            // Newest entries go to index 0, so trimming from the end drops the oldest. With one
            // add per call, the loop removes at most one entry once the log passes 200.
            logs.add(0, TIME_FORMAT.format(new Date()) + " [" + source + "] " + message);
            while (logs.size() > MAX_LOGS) {
                logs.remove(logs.size() - 1);
            }
        }
        notifyListeners();
    }

    public static void clearLogs() {
        synchronized (lock) {
            logs.clear();
        }
        notifyListeners();
    }

    /**
     * The new listener gets the current state at once. A duplicate registration keeps one entry
     * but still triggers this immediate callback.
     */
    public static void addListener(Listener listener) {
        listeners.addIfAbsent(listener);
        listener.onCastStatusChanged(snapshot());
    }

    public static void removeListener(Listener listener) {
        listeners.remove(listener);
    }

    /**
     * One snapshot is shared by all listeners. An exception thrown by a listener reaches the
     * mutator's caller and skips the remaining listeners.
     */
    private static void notifyListeners() {
        Snapshot snapshot = snapshot();
        for (Listener listener : listeners) {
            listener.onCastStatusChanged(snapshot);
        }
    }
}
