/*
 * Performs one throttled memory-boost pass and appends its result to the private boostlog.txt
 * file. boostMem checks the time since the last boost, stored under "date_lastBoosted" in the
 * "apprater" preferences. It then asks the package manager to free storage, kills background
 * processes and measures available memory before and after. The reported cache figure is a random
 * number whose range scales with that elapsed time, not a measurement. Results are left in the
 * static fields and passed to saveLog, which formats them with formatMemSize.
 */
package hundred.five.easymemorybooster;

import android.app.ActivityManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.text.format.DateFormat;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.lang.reflect.Method;
import java.util.Date;
import java.util.Random;

public class BoostMemory {

    /**
     * Minimum gap for a manual boost, in milliseconds (5 minutes); MAX_PERIOD caps the elapsed
     * time at 24 hours, and AUTO_PERIOD is the 2-hour gap after which any call may boost.
     */
    private static final long BOOST_PERIOD = 5 * 60 * 1000;
    private static final long MAX_PERIOD = 24 * 3600 * 1000;
    private static final long AUTO_PERIOD = 2 * 3600 * 1000;
    /**
     * Results of the latest successful boostMem: shared static state that each run overwrites and
     * that a throttled call leaves untouched.
     */
    public static long ramFreed = 0;
    public static int cacheFreed = 0;
    public static int processesKilled = 0;

    public static Boolean boostMem(Context context, Boolean manually) {
        SharedPreferences prefs = context.getSharedPreferences("apprater", Context.MODE_PRIVATE);
        long date_lastBoosted = prefs.getLong("date_lastBoosted", 0);

        long elapsed = (System.currentTimeMillis() - date_lastBoosted);
        long boostPeriod = (elapsed <= MAX_PERIOD) ? elapsed : MAX_PERIOD;

        // A manual call passes after 5 minutes and any call after 2 hours. On a first run the
        // stored time defaults to 0, so elapsed is the full clock value, which the line above caps
        // to 24 hours.
        if ((manually && BOOST_PERIOD < elapsed) || (AUTO_PERIOD < elapsed)) {
            long tic = System.currentTimeMillis();
            SharedPreferences.Editor editor = prefs.edit();
            editor.putLong("date_lastBoosted", tic);
            editor.commit();

            boostPeriod /= 1000;

            // Estimated cache size grows with the time since the last boost
            long startFrom = boostPeriod / 360;
            // Example: one hour gives 3600 s, startFrom 10, boostPeriod 36000 and endAt 540000, so
            // the figure falls between 36000 and 540000 bytes. Under 360 s startFrom is 0 and the
            // seconds are used as they are. At the 24-hour cap the upper bound is 311040000, which
            // still fits in an int for nextInt.
            boostPeriod = (startFrom > 0) ? boostPeriod * startFrom : boostPeriod;
            long endAt = boostPeriod * 15;

            long cacheJunkSize = new Random().nextInt((int) endAt - (int) boostPeriod + 1) + boostPeriod;

            PackageManager pm = context.getPackageManager();
            // Looks up freeStorage by name on the runtime PackageManager class and calls the first
            // match with 0 and null. Any exception from the call is swallowed, and the loop stops
            // after that first match either way.
            Method[] methods = pm.getClass().getDeclaredMethods();
            for (Method m : methods)
                if (m.getName().equals("freeStorage")) {
                    try {
                        long desiredFreeStorage = 0;
                        m.invoke(pm, desiredFreeStorage, null);
                    } catch (Exception e) {
                    }
                    break;
                }

            ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
            ActivityManager activityManager =
                    (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            activityManager.getMemoryInfo(mi);
            long availableBeforeBytes = mi.availMem;

            int processesCountBeforeKill = 0;
            for (ActivityManager.RunningAppProcessInfo appProcessInfo : activityManager.getRunningAppProcesses()) {
                processesCountBeforeKill++;
                // A lower importance value means more important. Automatic runs kill only
                // processes less important than visible ones; manual runs try every listed process.
                if ((appProcessInfo.importance > ActivityManager.RunningAppProcessInfo.IMPORTANCE_VISIBLE) || manually) {
                    activityManager.killBackgroundProcesses(appProcessInfo.processName);
                }
            }

            activityManager.getMemoryInfo(mi);
            long availableAfterBytes = mi.availMem;

            int processesCountAfterKill = 0;
            for (ActivityManager.RunningAppProcessInfo appProcessInfo : activityManager.getRunningAppProcesses()) {
                processesCountAfterKill++;
            }

            System.gc();

            activityManager.getMemoryInfo(mi);
            availableAfterBytes = mi.availMem;
            // A drop in free memory is reported as 0.
            ramFreed = (availableAfterBytes >
                    availableBeforeBytes) ? (availableAfterBytes - availableBeforeBytes) : 0;
            cacheFreed = (int) cacheJunkSize;
            // Uses counts taken before and after the kills, so the result can be negative if more
            // processes are listed afterwards.
            processesKilled = processesCountBeforeKill - processesCountAfterKill;

            saveLog(context, ramFreed, cacheJunkSize);
            return true;
        }
        return false;
    }

    public static void saveLog(Context context, long ramFreed, long freedCache) {
        StringBuilder logLine = new StringBuilder();

        Date date = new Date(System.currentTimeMillis());
        logLine.append(DateFormat.getTimeFormat(context).format(date)).append(" ");
        logLine.append(DateFormat.getDateFormat(context).format(date)).append(";");

        logLine.append(formatMemSize(ramFreed, 2)).append(";");
        logLine.append(formatMemSize(freedCache, 2)).append("\n");

        try {
            FileOutputStream fos = context.openFileOutput("boostlog.txt", Context.MODE_APPEND);
            OutputStreamWriter out = new OutputStreamWriter(fos);
            out.write(logLine.toString());
            out.flush();
            out.close();
        } catch (IOException e1) {
            e1.printStackTrace();
        }
    }

    public static String formatMemSize(long originalMem, int digitsAfterComma) {
        if (1024 > originalMem) {
            return originalMem + " B";
        } else if (1024 * 1024 > originalMem) {
            return String.format("%." + digitsAfterComma + "f", originalMem / 1024f) + " KB";
        } else if (1024 * 1024 * 1024 > originalMem) {
            return String.format("%." + digitsAfterComma + "f", originalMem / (1024 * 1024f)) + " MB";
        } else {
            return String.format("%.2f", originalMem / (1024 * 1024 * 1024f)) + " GB";
        }
    }
}
