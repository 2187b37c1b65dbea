/*
 * Main screen of a memory booster: it shows free, used and total RAM, runs a boost, and switches
 * two background options. Total RAM is read once from /proc/meminfo in onCreate and saved as
 * "totalMemory" in the "MemoriBooster" preferences, where MemoryBoosterService reads it. While the
 * screen is resumed, a Handler reposts memStatUpdate every five seconds to refresh the figures.
 * The update flag pauses that refresh during a boost until DialogTask reaches its second stage.
 * checkService reschedules or cancels the two-hour service alarm from onResume, onPause, onDestroy
 * and each toggle.
 */
package hundred.five.easymemorybooster;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.Dialog;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.os.Vibrator;
import android.text.format.Time;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import hundred.five.tools.ads.HfAds;

import java.io.IOException;
import java.io.RandomAccessFile;

public class MainActivity extends Activity {
	protected Vibrator vib = null;
	protected ProgressWheel pw;
	protected int lastPercentage = 0;
	/**
	 * Set nowhere in this class.
	 */
	protected long date_lastBack = 0;
	/**
	 * Gates the display refresh in updateMemoryStatus. It is cleared when a boost starts and set
	 * again either when the boost is refused or at DialogTask's second progress step.
	 */
	protected Boolean update = true;
	protected Runnable memStatUpdate = null;
	private Handler handler = null;

    private HfAds hfAds = null;
    // App rate option
    private AppRater appRater = null;

    private Handler apphandler = null;
    private Runnable appOfTheDay = null;
		
	protected SharedPreferences mySettings;

	protected boolean autoChecked, noticesChecked;
	/**
	 * Total RAM in bytes, from readTotalRam (kB) times 1024, so it shares units with
	 * MemoryInfo.availMem.
	 */
	protected long totalMemory;

	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        hfAds = new HfAds(MainActivity.this,new HfAds.OnSplashClose() {
            @Override
            public void onSplashClose() {
            }
        });

		setContentView(R.layout.activity_main);

		vib = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);

		Typeface tf = Typeface.createFromAsset(getAssets(), "fonts/SansitaOne.ttf");

		Typeface mTypeFace = Typeface.createFromAsset(getAssets(), "fonts/Helvetica.ttf");

		TextView t = (TextView) findViewById(R.id.appsTView);
		t.setTypeface(tf);
		t = (TextView) findViewById(R.id.freeMemTextView);
		t.setTypeface(tf);
		t = (TextView) findViewById(R.id.totalAppsTextView);
		t.setTypeface(tf);
		t = (TextView) findViewById(R.id.usedMemTextView);
		t.setTypeface(tf);
		t = (TextView) findViewById(R.id.usedMemValueTextView);
		t.setTypeface(tf);
		t = (TextView) findViewById(R.id.totalMemTextView);
		t.setTypeface(tf);
		t = (TextView) findViewById(R.id.totalMemValueTextView);
		t.setTypeface(tf);
		t = (TextView) findViewById(R.id.percentValueTextView);
		t.setTypeface(mTypeFace);
		t = (TextView) findViewById(R.id.percentTextView);
		t.setTypeface(mTypeFace);
		
		// The result is in kB, so it is scaled to bytes. The fallback of 1000 kB gives 1,024,000
		// bytes.
		totalMemory = readTotalRam() * 1024;

		mySettings = getSharedPreferences("MemoriBooster", Context.MODE_PRIVATE);
		autoChecked = mySettings.getBoolean("autoChecked", true);
		noticesChecked = mySettings.getBoolean("noticesChecked", true);

		// The total is persisted so the service can compute its own percentage without reading
		// /proc/meminfo.
		SharedPreferences.Editor editor = mySettings.edit();
		editor.putLong("totalMemory", totalMemory);
		editor.commit();
		
		ImageView auto = (ImageView) findViewById(R.id.autoImageView);
		ImageView notices = (ImageView) findViewById(R.id.noticesImageView);

		auto.setImageResource(autoChecked ? R.drawable.auto_enabled
				: R.drawable.auto_disabled);
		notices.setImageResource(noticesChecked ? R.drawable.notices_enabled
				: R.drawable.notices_disabled);

		NotificationManager nm = (NotificationManager) this
				.getSystemService(Context.NOTIFICATION_SERVICE);
		// Any low-memory notification posted by the service is cleared once the user opens the
		// app.
		nm.cancelAll();

		DisplayMetrics metrics = new DisplayMetrics();
		WindowManager wm = (WindowManager) this
				.getSystemService(Context.WINDOW_SERVICE);
		wm.getDefaultDisplay().getMetrics(metrics);
		// Sizes the wheel to 5/12 of the screen height. For example, 1920 px gives an 800 px
		// square.
		int newDim = metrics.heightPixels * 5 / 12;

		pw = (ProgressWheel) findViewById(R.id.pw_spinner);
		pw.getLayoutParams().height = newDim;
		pw.getLayoutParams().width = newDim;

		pw.setProgress(90);
		pw.setText("");

        appRater = new AppRater(this);

        hfAds.onCreate();
	}

	public void setPercentage(int val) {
		TextView t = (TextView) findViewById(R.id.percentValueTextView);
		t.setText(val + "");

		// Scales a 0–100 percentage to the wheel's 0–360 range. For example, 50 becomes 180.
		pw.setProgress((int) (val * 3.6));
	}
	
	public void setUsed(String val) {
		TextView t = (TextView) findViewById(R.id.usedMemValueTextView);
		t.setText(val);
	}

	public void setFree(String val) {
		// The "free" figure is written into totalAppsTextView.
		TextView t = (TextView) findViewById(R.id.totalAppsTextView);
		t.setText(val);
	}

	public void setTotal(String val) {
		TextView t = (TextView) findViewById(R.id.totalMemValueTextView);
		t.setText(val);
	}

	public void onTasksClick(View view) {
		vib.vibrate(30);
		Intent intent = new Intent(MainActivity.this, TasksActivity.class);
		startActivity(intent);
	}

	public void onLogsClick(View view) {
		vib.vibrate(30);
		Intent intent = new Intent(MainActivity.this, LogsActivity.class);
		startActivity(intent);
	}

	public void onBoostBtnClick(View view) {
		vib.vibrate(30);
		// Stops the periodic refresh so the figures don't change while the boost dialog runs.
		update = false;
        // boostMem runs synchronously here. DialogTask only paces messages afterwards and then
        // shows the counters this call left in BoostMemory.
        if(BoostMemory.boostMem(MainActivity.this,true)) {
            showDialog();
        }
        else {
            Toast.makeText(MainActivity.this, "Memory usage is at good stage, please boost later.", Toast.LENGTH_SHORT).show();
            update = true;
        }
	}
		
	private void checkService() {
		// The service stays scheduled while either option is on. Only when both are off is it
		// stopped and its alarm cancelled.
		if (autoChecked || noticesChecked) {
			// The extras are attached, but the service shown reads its settings from preferences
			// instead.
			Intent myIntent = new Intent(MainActivity.this,
					MemoryBoosterService.class);
			myIntent.putExtra("autoChecked", autoChecked);
			myIntent.putExtra("noticesChecked", noticesChecked);
			myIntent.putExtra("totalMemory", totalMemory);
			AlarmManager alarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
			PendingIntent pendingIntent = PendingIntent.getService(
					MainActivity.this, 0, myIntent, 0);
			// Clears any earlier schedule, so every call pushes the next run a full two hours past
			// now.
			alarmManager.cancel(pendingIntent);
			long firstTime = SystemClock.elapsedRealtime();
			// First run is two hours from now, then every two hours. The alarm wakes the device.
			alarmManager.setRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP,
					firstTime + 2 * AlarmManager.INTERVAL_HOUR, 2 * AlarmManager.INTERVAL_HOUR,
					pendingIntent);
		} else {
			AlarmManager alarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
			// A PendingIntent matches on the intent's component and request code, not its extras.
			// This bare intent therefore cancels the alarm set above.
			alarmManager.cancel(PendingIntent.getService(MainActivity.this, 0,
					new Intent(MainActivity.this, MemoryBoosterService.class), 0));
			stopService(new Intent(MainActivity.this,
					MemoryBoosterService.class));
		}
	}

	public void onAutoBtnClick(View view) {
		vib.vibrate(30);

		autoChecked = !autoChecked;

		SharedPreferences.Editor editor = mySettings.edit();
		editor.putBoolean("autoChecked", autoChecked);
		editor.commit();

		checkService();
		
		if (autoChecked) {
			Toast.makeText(MainActivity.this,
					"Auto boost in the background is now enabled",
					Toast.LENGTH_SHORT).show();
		} else {
			Toast.makeText(MainActivity.this,
					"Auto boost in the background is now disabled",
					Toast.LENGTH_SHORT).show();
		}
		
		ImageView auto = (ImageView) view;
		auto.setImageResource(autoChecked ? R.drawable.auto_enabled
				: R.drawable.auto_disabled);
	}

	public void onNoticesBtnClick(View view) {
		vib.vibrate(30);

		noticesChecked = !noticesChecked;

		SharedPreferences.Editor editor = mySettings.edit();
		editor.putBoolean("noticesChecked", noticesChecked);
		editor.commit();

		checkService();

		if (noticesChecked) {
			Toast.makeText(MainActivity.this,
					"Notifications are now enabled",
					Toast.LENGTH_SHORT).show();
		} else {
			Toast.makeText(MainActivity.this,
					"Notifications are now disabled",
					Toast.LENGTH_SHORT).show();
		}

		ImageView notices = (ImageView) view;
		notices.setImageResource(noticesChecked ? R.drawable.notices_enabled
				: R.drawable.notices_disabled);
	}

	private void showDialog() {		
		DialogTask dialogTask = new  DialogTask();
		dialogTask.execute();
	}

	/**
	 * Reads only the first line of /proc/meminfo and returns its number in kB, or 1000 if the read
	 * throws an IOException. For a line like "MemTotal:   3855436 kB", splitting on " kB" leaves
	 * "MemTotal:   3855436". Splitting that on spaces puts "3855436" last. A non-numeric last
	 * token would throw NumberFormatException, which is not caught.
	 */
	public static synchronized long readTotalRam() {

		String[] RAMinfo;
		long Ram = 1000;
		try {
			RandomAccessFile reader = new RandomAccessFile("/proc/meminfo", "r");
			String load = reader.readLine();
			RAMinfo = load.split(" kB");
			RAMinfo = RAMinfo[0].split(" ");
			Ram = Integer.parseInt(RAMinfo[RAMinfo.length - 1]);
			reader.close();
		} catch (IOException ex) {
			ex.printStackTrace();
		}
		return Ram; // Total Physical memory
	}

	protected void updateMemoryStatus() {
		ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
		ActivityManager activityManager = (ActivityManager) this
				.getSystemService(Context.ACTIVITY_SERVICE);
		activityManager.getMemoryInfo(mi);
		long availableBytes = mi.availMem;

		// Truncated percentage of RAM available, not used. For example, 1.5 GB free of 4 GB gives
		// 37.5, which becomes 37.
		int per = (int) ((float) availableBytes / (float) totalMemory * 100f);

		// All four views are refreshed together, only while update is true.
		if (update && per != lastPercentage) {
			this.setFree(BoostMemory.formatMemSize(availableBytes,0));
			this.setTotal(BoostMemory.formatMemSize(totalMemory,0));
			this.setUsed(BoostMemory.formatMemSize(totalMemory - availableBytes,0));
			this.setPercentage(per);
		}
	}

	public void showBoostedDialog() {

		final Dialog dialog = new Dialog(this);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.task_kill_dialog);

		Typeface tf = Typeface.createFromAsset(getAssets(), "fonts/SansitaOne.ttf");
		TextView t = (TextView) dialog.findViewById(R.id.btView);
		t.setTypeface(tf);

		t = (TextView) dialog.findViewById(R.id.fmView);
		t.setTypeface(tf);

		t.setText("Cache Recovered");

		t = (TextView) dialog.findViewById(R.id.mrView);
		t.setTypeface(tf);
		t = (TextView) dialog.findViewById(R.id.pkView);
		t.setTypeface(tf);

		Time cTime = new Time(Time.getCurrentTimezone());
		cTime.setToNow();

		t = (TextView) dialog.findViewById(R.id.boostTimeView);
		t.setTypeface(tf);

		// Hour is unpadded and minute is two digits, for example 9:05.
		t.setText(cTime.hour + ":" + String.format("%02d", cTime.minute));

		t = (TextView) dialog.findViewById(R.id.fMemView);
		t.setTypeface(tf);
		
		// cacheFreed, ramFreed and processesKilled are static counters left by the last boostMem
		// call.
		t.setText(BoostMemory.formatMemSize(BoostMemory.cacheFreed,0));

		t = (TextView) dialog.findViewById(R.id.memFreedView);
		t.setTypeface(tf);
		
		t.setText(BoostMemory.formatMemSize(BoostMemory.ramFreed,0));

		t = (TextView) dialog.findViewById(R.id.killedCntView);
		t.setTypeface(tf);
		t.setText(BoostMemory.processesKilled+"");

		final Button okBtn = (Button) dialog.findViewById(R.id.okButton);

		okBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
                // The app-of-the-day ad shows only when doRate returns true. The dialog is
                // dismissed either way.
                if(appRater.doRate())
                    hfAds.showAppOfTheDay();
				dialog.dismiss();
			}
		});

		dialog.show();

	}
	
    @Override
    protected void onDestroy() {
		checkService();
		// memStatUpdate is the instance created by the latest onResume.
		handler.removeCallbacks(memStatUpdate);
        super.onDestroy();
    }
	
	@Override
	protected void onPause() {
		if(apphandler!=null)
			apphandler.removeCallbacks(appOfTheDay);
		checkService();
		// Stops the five-second self-reposting loop so it doesn't run while the screen is hidden.
		handler.removeCallbacks(memStatUpdate);
		super.onPause();
        hfAds.onPause();
	}

    @Override
    public void onBackPressed() {
        if(apphandler!=null)
            apphandler.removeCallbacks(appOfTheDay);

        // Leaving is allowed only when the ad helper returns true from its back handling.
        if(hfAds.onBackPressed(appRater))
            super.onBackPressed();
    }
	
	@Override
	protected void onResume() {

		updateMemoryStatus();
		
		NotificationManager nm = (NotificationManager) this
				.getSystemService(Context.NOTIFICATION_SERVICE);
		nm.cancelAll();

		checkService();

		update = true;
				
		// A fresh Handler and Runnable are made on each resume, so onPause always removes the loop
		// currently running.
		handler = new Handler();
		memStatUpdate = new Runnable() {
	        @Override
	        public void run() {
	        	updateMemoryStatus();
	        	// Reposts itself, so the refresh runs every 5000 ms until removed.
	        	handler.postDelayed(this,5000);
	        }
	    };
	    handler.post(memStatUpdate);

		super.onResume();
        hfAds.onResume();
    }
		
	@Override
	protected void onStart() {
		super.onStart();
	}
	
	@Override
	protected void onStop() {
		super.onStop();
	}

    public void onBannerClick(View view) {
        vib.vibrate(30);
        hfAds.showGPDirect();
    }
		
	 /**
	  * Shows staged progress messages over a fixed 4.5 s of sleeping (2000 + 1000 + 1500 ms), then
	  * opens the summary dialog on the UI thread.
	  */
	 private class DialogTask extends AsyncTask<Void, Integer, Integer> {
		 private ProgressDialog progressDialog;
		 
			@Override
			protected void onPreExecute() {
				progressDialog = ProgressDialog.show(MainActivity.this, "",
						"Collecting system garbage...", true);
				super.onPreExecute();
			}
		 
    		@Override
    		protected Integer doInBackground(Void... params) {
    			SystemClock.sleep(2000);

                publishProgress(1);
    			
    			SystemClock.sleep(1000);

                publishProgress(2);

    			SystemClock.sleep(1500);

    			return 1;
    		}

    		@Override
    		protected void onProgressUpdate(Integer... params) {
    			switch(params[0]) {
    				case 1:
    					progressDialog.setMessage("Killing processes...");
    					break;
    				case 2:
    					// Refreshing resumes at this stage, after about 3 s, while the dialog is
    					// still showing.
    					update = true;
    						progressDialog.setMessage("Cleaning cache...");					
    					break;
    			}
    		}
    		
    		@Override
    		protected void onPostExecute(Integer result) {
    			progressDialog.dismiss();
    			showBoostedDialog();
    		}
	 }
}
