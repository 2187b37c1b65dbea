/*
 * Runs MemoryBoosterService the way its alarm would, with free memory set to one eighth of the
 * total, which the notice shows as 12 %. runServiceByItsAlarm needs a main screen built first,
 * because the main screen schedules the alarm that the helper fires. The helper then starts the
 * service with the intent the alarm sent and returns the notice it posted, if any. The tests cover
 * an auto boost that kills only background processes and logs once, the notice posted when auto
 * boost is off, and the alarm being scheduled again after the service is destroyed.
 */
package hundred.five.easymemorybooster;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.os.Looper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivityManager;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MemoryBoosterServiceTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private ShadowAlarmManager alarms;

    @Before
    public void setUp() {
        // As in the main screen tests, AsyncTask work runs inline, so the boost is done when
        // startCommand returns.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        // 12 % free
        Screens.setAvailableMemory(Screens.TOTAL_MEMORY / 8);
        alarms = shadowOf(app.getSystemService(AlarmManager.class));
    }

    // The main screen schedules the alarm that starts the service.
    private Notification runServiceByItsAlarm() {
        // Firing the alarm sends its PendingIntent, which records a started service; the service
        // is then built with that intent.
        alarms.fireAlarm(alarms.peekNextScheduledAlarm());
        Robolectric.buildService(MemoryBoosterService.class, shadowOf(app).getNextStartedService())
                .create().startCommand(0, 1);
        shadowOf(Looper.getMainLooper()).idle();
        // Returns null when nothing was posted under that id.
        return shadowOf(app.getSystemService(NotificationManager.class)).getNotification(710927);
    }

    private int boostLogLines() throws Exception {
        BufferedReader log = new BufferedReader(new InputStreamReader(app.openFileInput("boostlog.txt")));
        // The log holds one line per boost, so the count tells how many boosts ran.
        return (int) log.lines().count();
    }

    @Test
    public void lowMemoryAutoBoostsBackgroundProcessesOnceInTwoHours() throws Exception {
        // The activity is built only for the alarm it schedules; auto boost is on by default.
        Robolectric.buildActivity(MainActivity.class).setup();
        ActivityManager.RunningAppProcessInfo background =
                new ActivityManager.RunningAppProcessInfo("com.example.cached", 42, null);
        // IMPORTANCE_CACHED marks a process with nothing on screen; the test expects only this
        // process, not the foreground one, to be killed.
        background.importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED;
        ActivityManager.RunningAppProcessInfo foreground =
                new ActivityManager.RunningAppProcessInfo("com.example.shown", 43, null);
        foreground.importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
        ShadowActivityManager processes = shadowOf(app.getSystemService(ActivityManager.class));
        processes.setProcesses(List.of(background, foreground));
        // Nothing is freed here, so the boost posts no notice.
        assertNull(runServiceByItsAlarm());
        assertEquals(1, boostLogLines());
        // The boost records its time in the apprater preferences, under the same key MainActivity
        // uses to refuse a boost within five minutes.
        assertTrue(app.getSharedPreferences("apprater", 0).getLong("date_lastBoosted", 0) > 0);
        // Only the process behind the visible ones was killed.
        assertEquals("com.example.cached", processes.getBackgroundPackage());

        // Run straight after, the service adds no second log line.
        runServiceByItsAlarm();
        assertEquals(1, boostLogLines());
    }

    @Test
    public void lowMemoryWithAutoOffPostsTheNoticeThatOpensTheApp() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Turning auto off leaves notices on, so the alarm still fires and the service only warns.
        activity.findViewById(R.id.autoImageView).performClick();

        Notification notice = runServiceByItsAlarm();

        assertEquals("Memory booster - 12%", shadowOf(notice).getContentTitle());
        assertEquals("Your memory level is low!", shadowOf(notice).getContentText());
        // The notice's content intent opens SplashActivity, which passes straight on to
        // MainActivity.
        assertEquals(SplashActivity.class.getName(),
                shadowOf(notice.contentIntent).getSavedIntent().getComponent().getClassName());
        // No boost ran, so no boost time was stored.
        assertEquals(0, app.getSharedPreferences("apprater", 0).getLong("date_lastBoosted", 0));
    }

    @Test
    public void destroyedServiceHasTheReceiverScheduleItsAlarmAgain() {
        Robolectric.buildService(MemoryBoosterService.class).create().destroy();
        // Idling lets what the service sends on destroy reach its receiver, which schedules the
        // alarm again.
        shadowOf(Looper.getMainLooper()).idle();

        ShadowAlarmManager.ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();
        // The repeat interval is two hours, and the alarm's PendingIntent starts the service
        // itself.
        assertEquals(2 * AlarmManager.INTERVAL_HOUR, alarm.interval);
        assertEquals(MemoryBoosterService.class.getName(),
                shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName());
    }
}
