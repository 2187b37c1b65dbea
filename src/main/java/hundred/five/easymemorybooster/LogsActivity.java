/*
 * Shows the boost history stored in boostlog.txt, newest first, with a total count. onCreate sets
 * up a fullscreen layout and fonts, then reads the file on a new thread through populateListView.
 * That method parses each line, reverses the order and hands the arrays to LogItemsAdapter on the
 * UI thread. The clear button empties the file and reloads the list, and both buttons give a short
 * vibration.
 */
package hundred.five.easymemorybooster;

import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Vibrator;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ListView;
import android.widget.TextView;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.util.ArrayList;

public class LogsActivity extends Activity {
    protected Vibrator vib = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        setContentView(R.layout.activity_logs);

        vib = (Vibrator) this.getSystemService(VIBRATOR_SERVICE);
        Typeface sansitaFont = Typeface.createFromAsset(getAssets(), "fonts/SansitaOne.ttf");
        ((TextView) findViewById(R.id.logsTView)).setTypeface(sansitaFont);
        ((TextView) findViewById(R.id.totalLogsTextView)).setTypeface(sansitaFont);
        ((TextView) findViewById(R.id.logsCntTextView)).setTypeface(sansitaFont);
        new Thread() {
            public void run() {
                populateListView();
            }
        }.start();
    }

    /**
     * A missing or unreadable file is caught as IOException, keeping any lines read so far, so a
     * missing file gives an empty list with a count of 0. Each line must hold at least three
     * ';'-separated fields, since a shorter one throws an index exception that is not caught here.
     */
    public void populateListView() {
        ArrayList<String> freeMemArray = new ArrayList<String>();
        ArrayList<String> freeCacheArray = new ArrayList<String>();
        ArrayList<String> boostDateArray = new ArrayList<String>();

        int lines = 0;
        try {
            FileInputStream fIn = openFileInput("boostlog.txt");
            InputStreamReader isr = new InputStreamReader(fIn);
            BufferedReader buffreader = new BufferedReader(isr);

            String readString = buffreader.readLine();

            // Each line: date;freed memory;freed cache
            while (readString != null) {
                String[] dataRow = readString.split(";");
                freeMemArray.add(dataRow[1]);
                freeCacheArray.add(dataRow[2]);
                boostDateArray.add(dataRow[0]);
                readString = buffreader.readLine();
                ++lines;
            }

            isr.close();
        } catch (IOException ioe) {
            ioe.printStackTrace();
        }

        String[] freeMemSizes = new String[lines];
        String[] freeCachesSizes = new String[lines];
        String[] boostDates = new String[lines];

        // Newest entries first
        for (int i = 0; i < lines; i++) {
            // Example with three lines: the line at i = 0, the oldest one appended, lands at index
            // 2, and the last line lands at index 0.
            freeMemSizes[lines - i - 1] = freeMemArray.get(i);
            freeCachesSizes[lines - i - 1] = freeCacheArray.get(i);
            boostDates[lines - i - 1] = boostDateArray.get(i);
        }

        // lines is reassigned above, so it is copied to a final local that the Runnable can read.
        final int count = lines;
        // The file is read on onCreate's thread; the views are only touched on the UI thread.
        runOnUiThread(new Runnable() {
            public void run() {
                ListView list = (ListView) findViewById(R.id.logsListView);
                LogItemsAdapter adapter = new
                        LogItemsAdapter(LogsActivity.this, freeMemSizes, freeCachesSizes, boostDates);
                list.setAdapter(adapter);

                ((TextView) findViewById(R.id.logsCntTextView)).setText(String.valueOf(count));
            }
        });
    }

    public void onClearBtnClick(View view) {
        vib.vibrate(30);
        try {
            // MODE_PRIVATE opens the file without append, so it is truncated; populateListView
            // then runs on the UI thread here, reads the empty file and shows zero entries.
            FileOutputStream fos = openFileOutput("boostlog.txt", Context.MODE_PRIVATE);
            OutputStreamWriter out = new OutputStreamWriter(fos);
            out.write("");
            out.flush();
            out.close();
            populateListView();
        } catch (IOException e1) {
            e1.printStackTrace();
        }
    }

    /**
     * Vibrates for 30 ms and then performs the default back action, which finishes this screen.
     */
    public void onBckBtnPressedLogs(View view) {
        vib.vibrate(30);
        super.onBackPressed();
    }
}
