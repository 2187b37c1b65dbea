/*
 * Exercises LogsActivity against a log written by BoostMemory.saveLog. The test checks that the
 * list shows entries newest first, that the count follows a reload, that Clear empties both, and
 * that Back closes the screen. The load runs off the main thread and posts its results, so the
 * test idles the main looper before each assertion.
 */
package hundred.five.easymemorybooster;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.atomic.AtomicReference;

@RunWith(RobolectricTestRunner.class)
public class LogsActivityTest {

    @Test
    public void listsTheBoostLogNewestFirstClearsItAndGoesBack() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The second argument is what the list shows and the third is what each row's
        // cacheFreeView shows, both with two decimals: 1024 bytes gives "1.00 KB" and 3 × 1024 ×
        // 1024 gives "3.00 MB".
        BoostMemory.saveLog(app, 1024, 2048);
        BoostMemory.saveLog(app, 3 * 1024 * 1024, 5 * 1024 * 1024);

        LogsActivity activity = Robolectric.buildActivity(LogsActivity.class).setup().get();
        TextView count = activity.findViewById(R.id.logsCntTextView);
        // The log is read on a thread of its own.
        for (int i = 0; i < 500 && count.getText().length() == 0; i++) {
            // Polls at most 500 times at 10 ms, about 5 s, and idles the main looper on each pass
            // so the posted update runs; it stops as soon as the count text is filled.
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals("2", count.getText());
        ListView list = activity.findViewById(R.id.logsListView);
        // Item 0 comes from the later save, which shows the list is ordered newest first.
        assertEquals("3.00 MB", list.getAdapter().getItem(0));
        assertEquals("1.00 KB", list.getAdapter().getItem(1));
        TextView cache = list.getAdapter().getView(0, null, list).findViewById(R.id.cacheFreeView);
        assertEquals("5.00 MB", cache.getText());

        // The same load on its own thread once the screen shows, as when the thread starts late.
        BoostMemory.saveLog(app, 0, 0);
        AtomicReference<Throwable> crash = new AtomicReference<Throwable>();
        // Runs the loader on a plain thread and sends any uncaught exception to crash. join waits
        // for the thread before the main looper is idled to apply its posted update.
        Thread load = new Thread(activity::populateListView);
        load.setUncaughtExceptionHandler((thread, e) -> crash.set(e));
        load.start();
        load.join();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(crash.get());
        // The count is now three because it includes the 0-byte entry just saved.
        assertEquals("3", count.getText());

        Screens.click(activity, "Clear");
        assertEquals("0", count.getText());
        assertEquals(0, list.getAdapter().getCount());

        Screens.click(activity, "Back");
        assertTrue(activity.isFinishing());
    }
}
