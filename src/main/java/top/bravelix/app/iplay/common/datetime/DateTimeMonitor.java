/*
 * Formats the current time on a timer and pushes the text to a callback that the caller supplies.
 */
package top.bravelix.app.iplay.common.datetime;

import android.icu.text.SimpleDateFormat;

import java.util.Date;
import java.util.Locale;
import java.util.Timer;
import java.util.function.Consumer;

public class DateTimeMonitor {

    /**
     * Read at each tick on the timer's thread, not the UI thread; when null, that tick's output is
     * dropped.
     */
    public Consumer<String> onStatusUpdate;

    public void startMonitoring() {
        Timer timer = new java.util.Timer();

        java.util.TimerTask task = new java.util.TimerTask() {
            @Override
            public void run() {
                Date date = new Date();
                // Full weekday name, AM/PM marker and 12-hour hour:minute, in the Chinese locale.
                String pattern = "EEEE a hh:mm";
                SimpleDateFormat simpleDateFormat = new SimpleDateFormat(pattern, Locale.CHINA);
                String dateString = simpleDateFormat.format(date);
                if (onStatusUpdate != null) {
                    onStatusUpdate.accept(dateString);
                }
            }
        };

        // First tick after one second, then every 45 seconds; each call to startMonitoring creates
        // another Timer.
        timer.schedule(task, 1000, 45 * 1000);
    }
}
