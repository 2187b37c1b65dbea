/*
 * Drives MainActivity through the memory figures and the wheel, a boost with its dialogs and log
 * line, the rating prompt, the two switches that control the background service, and the buttons
 * that open other screens. setUp fixes free memory at half the total before building the activity,
 * so every figure is predictable. It also makes AsyncTask work run at once on the calling thread.
 * Dialogs, toasts, alarms and started intents are read back from Robolectric shadows.
 */
package hundred.five.easymemorybooster;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Canvas;
import android.os.Looper;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowCanvas;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private MainActivity activity;

    @Before
    public void setUp() {
        // With each AsyncTask run inline, a boost has finished by the time the click returns,
        // apart from work posted to the main looper.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        // This must be set before the activity is built, because the screen reads memory during
        // setup; half free gives 50 %.
        Screens.setAvailableMemory(Screens.TOTAL_MEMORY / 2);
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    private String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    // The app reads the wall clock; forgetting the last boost stands for the five minutes passing.
    private void forgetLastBoost() {
        // commit writes synchronously, so the next boost already sees no previous boost time.
        activity.getSharedPreferences("apprater", 0).edit().remove("date_lastBoosted").commit();
    }

    private Dialog boost() {
        Screens.click(activity, "Boost");
        // Idling the main looper runs the work the boost posted, so the latest dialog is the
        // results dialog rather than the progress dialog.
        shadowOf(Looper.getMainLooper()).idle();
        return ShadowDialog.getLatestDialog();
    }

    @Test
    public void mainScreenShowsMemoryAndFreePercentOnTheWheel() {
        long free = Screens.TOTAL_MEMORY / 2;
        // totalAppsTextView holds the free amount; used is total minus free, and both are
        // formatted with no decimals.
        assertEquals(BoostMemory.formatMemSize(free, 0), ((TextView) activity.findViewById(R.id.totalAppsTextView)).getText());
        assertEquals(BoostMemory.formatMemSize(Screens.TOTAL_MEMORY - free, 0),
                ((TextView) activity.findViewById(R.id.usedMemValueTextView)).getText());
        assertEquals(BoostMemory.formatMemSize(Screens.TOTAL_MEMORY, 0),
                ((TextView) activity.findViewById(R.id.totalMemValueTextView)).getText());
        assertEquals("50", ((TextView) activity.findViewById(R.id.percentValueTextView)).getText());

        Canvas canvas = new Canvas();
        activity.findViewById(R.id.pw_spinner).draw(canvas);
        ShadowCanvas drawn = shadowOf(canvas);
        // Arc 0 is the rim, always a full 360°; arc 1 is the bar, and 50 % of 360 gives 180°.
        assertEquals(360f, drawn.getDrawnArc(0).sweepAngle, 0f);
        assertEquals(180f, drawn.getDrawnArc(1).sweepAngle, 0f);
    }

    @Test
    public void boostShowsItsResultsAndLogsThemThenAsksToWait() throws Exception {
        ActivityManager.RunningAppProcessInfo process =
                new ActivityManager.RunningAppProcessInfo("com.example.idle", 42, null);
        // Gives the boost one process to act on; its package is then reported as the shadow's
        // background package.
        shadowOf(activity.getSystemService(ActivityManager.class)).setProcesses(List.of(process));

        Dialog results = boost();

        List<Dialog> shown = ShadowDialog.getShownDialogs();
        // The progress dialog is the one shown just before the results dialog, and it must already
        // be dismissed when the results appear.
        ProgressDialog progress = (ProgressDialog) shown.get(shown.size() - 2);
        assertFalse(progress.isShowing());
        assertEquals("Cleaning cache...", shadowOf(progress).getMessage());
        assertEquals("com.example.idle",
                shadowOf(activity.getSystemService(ActivityManager.class)).getBackgroundPackage());
        // A first boost counts 24 hours of cache: 86400 s times 240, up to 15 times that.
        assertTrue(BoostMemory.cacheFreed >= 20736000 && BoostMemory.cacheFreed <= 311040000);
        assertEquals("Cache Recovered", text(results, R.id.fmView));
        assertEquals(BoostMemory.formatMemSize(BoostMemory.cacheFreed, 0), text(results, R.id.fMemView));
        assertEquals("0 B", text(results, R.id.memFreedView));
        assertEquals("0", text(results, R.id.killedCntView));

        BufferedReader log = new BufferedReader(new InputStreamReader(activity.openFileInput("boostlog.txt")));
        // Each log line is split on semicolons: field 1 is memory freed and field 2 is cache freed
        // with two decimals, the same values LogsActivity lists.
        String[] entry = log.readLine().split(";");
        assertEquals("0 B", entry[1]);
        assertEquals(BoostMemory.formatMemSize(BoostMemory.cacheFreed, 2), entry[2]);

        // A second tap straight after the first, within the five minutes, is refused with a toast
        // instead of running another boost.
        Screens.click(activity, "Boost");
        assertEquals("Memory usage is at good stage, please boost later.", ShadowToast.getTextOfLatestToast());
        assertTrue(activity.update);
    }

    @Test
    public void okAsksForARatingOnceThenShowsTheAppOfTheDay() {
        // The first OK after a boost opens the rating dialog; Maybe later only closes it, and no
        // ad call is logged.
        boost().findViewById(R.id.okButton).performClick();
        Dialog rate = ShadowDialog.getLatestDialog();
        rate.findViewById(R.id.maybe_later).performClick();
        assertFalse(rate.isShowing());
        assertTrue(ShadowLog.getLogsForTag("HfAds").isEmpty());

        forgetLastBoost();
        // Because this screen has already asked for a rating, the next OK makes the app-of-the-day
        // call instead.
        boost().findViewById(R.id.okButton).performClick();
        assertEquals("showAppOfTheDay", ShadowLog.getLogsForTag("HfAds").get(0).msg);

        // A new main screen asks again, and Rate opens the store and ends the prompts.
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        forgetLastBoost();
        boost().findViewById(R.id.okButton).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.i_love_it).performClick();
        Intent store = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals("market://details?id=hundred.five.easymemorybooster", store.getDataString());
        // The flag is kept in the same apprater preferences as the last boost time.
        assertTrue(activity.getSharedPreferences("apprater", 0).getBoolean("dontshowagain", false));
    }

    @Test
    public void switchesSaveTheirSettingAndStopTheServiceWhenBothAreOff() {
        // The switches persist to the MemoriBooster preferences, and each one starts enabled, as
        // the auto_enabled icon shows.
        SharedPreferences settings = activity.getSharedPreferences("MemoriBooster", 0);
        ImageView auto = activity.findViewById(R.id.autoImageView);
        ImageView notices = activity.findViewById(R.id.noticesImageView);
        assertEquals(R.drawable.auto_enabled, shadowOf(auto.getDrawable()).getCreatedFromResId());

        auto.performClick();
        assertFalse(settings.getBoolean("autoChecked", true));
        assertEquals(R.drawable.auto_disabled, shadowOf(auto.getDrawable()).getCreatedFromResId());
        assertEquals("Auto boost in the background is now disabled", ShadowToast.getTextOfLatestToast());
        ShadowAlarmManager alarms = shadowOf(activity.getSystemService(AlarmManager.class));
        // With notices still on, one repeating alarm remains, with a two-hour interval.
        assertEquals(1, alarms.getScheduledAlarms().size());
        assertEquals(2 * AlarmManager.INTERVAL_HOUR, alarms.peekNextScheduledAlarm().interval);

        notices.performClick();
        assertFalse(settings.getBoolean("noticesChecked", true));
        assertEquals(R.drawable.notices_disabled, shadowOf(notices.getDrawable()).getCreatedFromResId());
        assertEquals("Notifications are now disabled", ShadowToast.getTextOfLatestToast());
        // Once both switches are off, the alarm is cancelled and the service is stopped.
        assertTrue(alarms.getScheduledAlarms().isEmpty());
        assertEquals(MemoryBoosterService.class.getName(),
                shadowOf(RuntimeEnvironment.getApplication()).getNextStoppedService().getComponent().getClassName());
        // The stopped service's goodbye must not schedule it again.
        Robolectric.buildService(MemoryBoosterService.class).create().destroy();
        // Idling delivers anything the destroyed service posted to the main looper before the
        // alarms are checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(alarms.getScheduledAlarms().isEmpty());
    }

    @Test
    public void buttonsOpenTasksLogsAndTheAdsAndBackCloses() {
        // Each started screen is read from the activity shadow's queue of started intents, oldest
        // first.
        Screens.click(activity, "Tasks");
        assertEquals(TasksActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        Screens.click(activity, "Logs");
        assertEquals(LogsActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        Screens.click(activity, "More apps");
        // The ad calls only write a log line under the HfAds tag, so that line is how the test
        // sees the call.
        assertEquals("showGPDirect", ShadowLog.getLogsForTag("HfAds").get(0).msg);

        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }
}
