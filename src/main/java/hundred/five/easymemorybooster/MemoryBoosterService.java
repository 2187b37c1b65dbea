/*
 * Background service started by the repeating alarm from MainActivity. On each start it reads the
 * saved settings and total RAM and runs one check in PollTask. When less than 20% of RAM is
 * available, it may boost memory and post a notification, depending on the two saved options. When
 * destroyed, it broadcasts a custom "startme" action.
 */
package hundred.five.easymemorybooster;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.IBinder;

public class MemoryBoosterService extends Service {

    /**
     * Fixed notification id, so each new notification replaces the previous one.
     */
    private static final int MB_NOTIFY = 710927;

    public void onCreate() {

    }

    @Override
    public void onStart(Intent intent, int startId) {
        SharedPreferences mySettings = getSharedPreferences("MemoriBooster", Context.MODE_PRIVATE);

        boolean autoChecked = mySettings.getBoolean("autoChecked", true);
        boolean noticesChecked = mySettings.getBoolean("noticesChecked", true);
        // Defaults to 0 if the activity has never saved it.
        long totalMemory = mySettings.getLong("totalMemory", 0);

        new PollTask().execute(autoChecked, noticesChecked, totalMemory);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        SharedPreferences mySettings = getSharedPreferences("MemoriBooster", Context.MODE_PRIVATE);
        boolean autoChecked = mySettings.getBoolean("autoChecked", true);
        boolean noticesChecked = mySettings.getBoolean("noticesChecked", true);
        long totalMemory = mySettings.getLong("totalMemory", 0);
        // Each start command runs one independent check on a worker thread.
        new PollTask().execute(autoChecked, noticesChecked, totalMemory);

        // Asks the system to recreate the service if it is killed while started.
        return START_STICKY;
    }

    public IBinder onBind(Intent arg0) {
        return null;
    }

    public void onDestroy() {
        Intent new_service = new Intent();
        // Sends a broadcast with this custom action on every destroy.
        new_service.setAction("hundred.five.easymemorybooster.startme");
        this.sendBroadcast(new_service);
    }

    private class PollTask extends AsyncTask<Object, String, Void> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(Object... params) {
            String msg = "";

            Boolean autoChecked = (Boolean) params[0];
            Boolean noticesChecked = (Boolean) params[1];
            Long totalMemory = (Long) params[2];

            ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
            ActivityManager activityManager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
            activityManager.getMemoryInfo(mi);
            long availableBytes = mi.availMem;

            // If totalMemory is 0, the float division yields Infinity (or NaN when availMem is
            // also 0). Both cast to an int that is not below 20, so nothing is done.
            int percentage = (int) ((float) availableBytes
                    / (float) totalMemory * 100f);

            if (20 > percentage) {

                if (autoChecked) {
                    try {
                        // The false argument distinguishes this call from the activity's, which
                        // passes true. A refused boost, or one that freed no RAM, ends the check
                        // with no notification.
                        if (BoostMemory.boostMem(MemoryBoosterService.this,false)) {
                            if(BoostMemory.ramFreed > 0)
                                msg = BoostMemory.formatMemSize(BoostMemory.ramFreed,0)+" of RAM released!";
                            else
                                return null;
                        } else
                            return null;
                    } catch (Exception e) {
                        // If the boost throws, the user is still warned with the low-memory text.
                        msg = "Your memory level is low!";
                    }
                } else {
                    msg = "Your memory level is low!";
                }

                if (noticesChecked) {
                    Notification notification = new Notification();
                    notification.icon = R.drawable.ic_launcher;
                    notification.when = System.currentTimeMillis();
                    notification.flags |= Notification.FLAG_AUTO_CANCEL; //Clear the notification when tapped
                    Intent notificationIntent = new Intent(
                            MemoryBoosterService.this, SplashActivity.class);

                    PendingIntent pending = PendingIntent.getActivity(
                            MemoryBoosterService.this, 0, notificationIntent, 0);
                    // The title shows the available-memory percentage, for example "Memory booster
                    // - 15%". Tapping opens SplashActivity.
                    notification.setLatestEventInfo(MemoryBoosterService.this,
                            "Memory booster - " + percentage + "%", msg,
                            pending);
                    NotificationManager mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
                    mNotificationManager.notify(MB_NOTIFY, notification);
                }
            }

            return null;
        }

        @Override
        protected void onProgressUpdate(String... params) {

        }

    }
}
