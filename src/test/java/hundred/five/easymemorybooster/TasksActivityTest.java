/*
 * Gives the ActivityManager shadow two processes before TasksActivity is built. It then checks
 * that the screen lists their names in that order with a count of 2, and that its Back button
 * finishes it.
 */
package hundred.five.easymemorybooster;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class TasksActivityTest {

    @Test
    public void listsTheRunningProcessesWithTheirCount() {
        // The processes must be set before the build, because TasksActivity reads the process list
        // only once, in onCreate.
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(ActivityManager.class)).setProcesses(List.of(
                new ActivityManager.RunningAppProcessInfo("com.example.mail", 11, null),
                new ActivityManager.RunningAppProcessInfo("com.example.maps", 12, null)));

        TasksActivity activity = Robolectric.buildActivity(TasksActivity.class).setup().get();

        assertEquals("2", ((TextView) activity.findViewById(R.id.tasksCntTextView)).getText());
        ListView list = activity.findViewById(R.id.tasksListView);
        assertEquals("com.example.mail", list.getAdapter().getItem(0));
        assertEquals("com.example.maps", list.getAdapter().getItem(1));

        // Back vibrates first; the test then checks only that the activity is finishing.
        Screens.click(activity, "Back");
        assertTrue(activity.isFinishing());
    }
}
