/*
 * Reschedules the periodic MemoryBoosterService run whenever this receiver gets a broadcast. It
 * cancels any existing alarm and, unless both the auto-boost and notices settings are off, sets a
 * waking repeating alarm every two hours counted on elapsed real time.
 */
package hundred.five.easymemorybooster;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.SystemClock;

public class BoostBroadcastReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        AlarmManager aManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);

        Intent serviceIntent = new Intent(context, MemoryBoosterService.class);
        // The same component, request code 0 and flags are used each time, so this PendingIntent
        // matches the one set earlier and cancel removes it, keeping alarms from stacking.
        PendingIntent serPI = PendingIntent.getService(context,
                0, serviceIntent, 0);
        aManager.cancel(serPI);

        // With auto boost and notices both off, the schedule stays cancelled.
        SharedPreferences mySettings = context.getSharedPreferences("MemoriBooster", Context.MODE_PRIVATE);
        if (!mySettings.getBoolean("autoChecked", true) && !mySettings.getBoolean("noticesChecked", true))
            return;

        long boostPeriod = 2 * AlarmManager.INTERVAL_HOUR;

        aManager.setRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP,
                SystemClock.elapsedRealtime() + boostPeriod, boostPeriod, serPI);
    }
}
