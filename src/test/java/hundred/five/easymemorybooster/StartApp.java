/*
 * Launches the app the way the phone's launcher does, but with this machine's real free memory,
 * then prints the main screen's four label and value pairs. It reads MemAvailable from the Linux
 * meminfo file and starts whatever activity the package's launch intent names. It then follows the
 * first activity that one starts and reads the text views of the screen it reaches.
 */
package hundred.five.easymemorybooster;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.nio.file.Files;
import java.nio.file.Paths;

/**
 * Starts the app as the phone would, with this machine's free memory, and prints the main
 * screen. Run it with: mvn -q test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        for (String line : Files.readAllLines(Paths.get("/proc/meminfo"))) {
            if (line.startsWith("MemAvailable:")) {
                // The value is in kB. Stripping every non-digit leaves the number, and multiplying
                // by 1024 gives bytes, so "MemAvailable: 2048 kB" becomes 2097152. Without such a
                // line, the shadow's default memory stays in place.
                Screens.setAvailableMemory(Long.parseLong(line.replaceAll("\\D", "")) * 1024);
            }
        }
        Application app = RuntimeEnvironment.getApplication();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // The class is loaded from the intent's component rather than named in code, so the run
        // follows whatever the manifest declares as launcher.
        Activity launcher = Robolectric.buildActivity(
                Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch).setup().get();
        Intent next = shadowOf(launcher).getNextStartedActivity();
        Activity main = Robolectric.buildActivity(
                Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();

        int[][] rows = {{R.id.freeMemTextView, R.id.totalAppsTextView},
                {R.id.usedMemTextView, R.id.usedMemValueTextView},
                {R.id.totalMemTextView, R.id.totalMemValueTextView},
                {R.id.percentTextView, R.id.percentValueTextView}};
        for (int[] row : rows) {
            // Adding "" makes the + a string concatenation, since two CharSequence values cannot
            // be added with + on their own.
            System.out.println(((TextView) main.findViewById(row[0])).getText() + ""
                    + ((TextView) main.findViewById(row[1])).getText());
        }
    }
}
