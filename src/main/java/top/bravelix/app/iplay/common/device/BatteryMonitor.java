/*
 * Reports battery charge to a callback as a percentage string, first after one second and then
 * every 30 seconds on a Timer thread. getBatteryCurrent reads the capacity from the battery
 * service, which it gets from the Application returned by Bean.XGET.
 */
package top.bravelix.app.iplay.common.device;

import android.app.Application;
import android.content.Context;
import android.os.BatteryManager;

import java.util.Timer;
import java.util.function.Consumer;

import top.bravelix.app.iplay.module.Bean;

public class BatteryMonitor {

    public Consumer<String> onStatusUpdate;

    public void startMonitoring() {
        Timer timer = new java.util.Timer();

        java.util.TimerTask task = new java.util.TimerTask() {
            @Override
            public void run() {
                if (onStatusUpdate != null) {
                    // Capacity is an integer percentage, so 87 is sent as "87%".
                    onStatusUpdate.accept(BatteryMonitor.getBatteryCurrent() + "%");
                }
            }
        };

        timer.schedule(task, 1000, 30 * 1000);
    }

    public static int getBatteryCurrent() {
        // Any exception while getting the service or reading the property returns 0, which looks
        // the same as an empty battery.
        try {
            BatteryManager batteryManager =
                    (BatteryManager) Bean.XGET(Application.class).getSystemService(Context.BATTERY_SERVICE);
            return batteryManager.getIntProperty(BatteryManager.BATTERY_PROPERTY_CAPACITY);
        } catch (Exception e) {
            return 0;
        }
    }
}
