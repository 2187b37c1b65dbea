/*
 * Shows the names of the processes the ActivityManager reports as running, in the order it returns
 * them, together with their count. All of this happens once in onCreate, so the list does not
 * refresh while the screen is open. The back handler vibrates and then closes the screen.
 */
package hundred.five.easymemorybooster;

import android.app.Activity;
import android.app.ActivityManager;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Vibrator;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * Lists the names of the running app processes with their count. Nothing is killed here.
 */
public class TasksActivity extends Activity {
    protected Vibrator vib = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features must be requested before setContentView adds the content, or Android
        // throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        setContentView(R.layout.activity_tasks);

        // Kept in a field for onBckBtnPressedTasks, which therefore must not run before onCreate.
        vib = (Vibrator) this.getSystemService(VIBRATOR_SERVICE);
        Typeface sansitaFont = Typeface.createFromAsset(getAssets(), "fonts/SansitaOne.ttf");
        ((TextView) findViewById(R.id.tasksTView)).setTypeface(sansitaFont);
        ((TextView) findViewById(R.id.tasksCntTextView)).setTypeface(sansitaFont);

        ActivityManager activityManager = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
        ArrayList<String> processNames = new ArrayList<String>();
        // Adds one name per process; the count shown later is this list's size, so the count and
        // the list always agree.
        for (ActivityManager.RunningAppProcessInfo appProcessInfo : activityManager.getRunningAppProcesses()) {
            processNames.add(appProcessInfo.processName);
        }

        ListView list = (ListView) findViewById(R.id.tasksListView);
        list.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, processNames));

        ((TextView) findViewById(R.id.tasksCntTextView)).setText(String.valueOf(processNames.size()));
    }

    /**
     * The single View parameter fits a layout onClick handler; it buzzes for 30 ms and then takes
     * the default back action, which finishes this activity.
     */
    public void onBckBtnPressedTasks(View view) {
        vib.vibrate(30);
        super.onBackPressed();
    }
}
