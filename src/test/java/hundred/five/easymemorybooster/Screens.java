/*
 * Test helpers that act as the phone and its user. TOTAL_MEMORY comes from the same reader the app
 * uses, a setter fixes the free memory the ActivityManager shadow reports, and click taps a view
 * found by its exact label.
 */
package hundred.five.easymemorybooster;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.view.View;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;

/**
 * What the tests do as the phone and its user: set the free memory, tap a button by its word.
 */
final class Screens {
    /**
     * readTotalRam's value times 1024 is on the same scale setAvailableMemory takes, so a test can
     * set TOTAL_MEMORY / 2 and expect 50 % free.
     */
    static final long TOTAL_MEMORY = MainActivity.readTotalRam() * 1024;

    static void setAvailableMemory(long bytes) {
        ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
        // Only availMem is set; the other MemoryInfo fields keep their defaults.
        mi.availMem = bytes;
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(ActivityManager.class)).setMemoryInfo(mi);
    }

    static void click(Activity activity, String word) {
        ArrayList<View> found = new ArrayList<View>();
        // findViewsWithText matches any label that contains the word, ignoring case, so the exact
        // comparison below stops "Boost" from hitting a longer label that contains it.
        activity.getWindow().getDecorView().findViewsWithText(found, word, View.FIND_VIEWS_WITH_TEXT);
        for (View view : found) {
            if (word.equals(((TextView) view).getText().toString())) {
                view.performClick();
                return;
            }
        }
        // Fails the test when no view carries exactly that label.
        throw new AssertionError("no " + word + " on " + activity);
    }
}
