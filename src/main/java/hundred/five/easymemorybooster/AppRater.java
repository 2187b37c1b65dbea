/*
 * Decides when to show a rating prompt and shows it, keeping its counters in the private
 * "apprater" preferences. doRate adds one to a stored launch count on each call. Once the count
 * and first-launch timestamp checks pass, it calls showRateDialog, records the current time and
 * blocks further prompts from the same instance. The dialog's rate button opens the store listing
 * for this package and sets a flag that stops doRate for good, while "maybe later" only dismisses.
 */
package hundred.five.easymemorybooster;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.view.View;
import android.view.Window;
import android.widget.Button;

public class AppRater {
    private static final int DAYS_UNTIL_PROMPT = 0;
    private static final int LAUNCHES_UNTIL_PROMPT = 0;

    private Context context;
    private SharedPreferences prefs;

    /**
     * Per-instance guard: after one prompt, this instance returns true from doRate without
     * touching preferences, while a new AppRater starts again at true.
     */
    private Boolean showDialog = true;

    public AppRater(Context context) {
        this.context = context;
        this.prefs = context.getSharedPreferences("apprater", Context.MODE_PRIVATE);
    }

    /**
     * Returns false only on the call that shows the dialog, and true otherwise, including when the
     * stored opt-out flag is set.
     */
    public Boolean doRate() {
        if (showDialog && !prefs.getBoolean("dontshowagain", false)) {
            SharedPreferences.Editor editor = prefs.edit();

            long launch_count = prefs.getLong("launch_count", 0) + 1;
            editor.putLong("launch_count", launch_count);

            if (DAYS_UNTIL_PROMPT > launch_count) {
                editor.commit();
                return false;
            }

            long date_firstLaunch = prefs.getLong("date_firstlaunch", 0);

            // With both thresholds at 0 and a count of at least 1, both checks pass whenever the
            // stored time is not ahead of the clock, so the first call on a fresh instance
            // prompts.
            if (launch_count >= LAUNCHES_UNTIL_PROMPT) {
                if (System.currentTimeMillis() >= date_firstLaunch + (DAYS_UNTIL_PROMPT)) {
                    showRateDialog(editor);
                    editor.putLong("date_firstlaunch", System.currentTimeMillis());
                    editor.commit();
                    showDialog = false;
                    return false;
                }
            }

            editor.commit();
            return true;
        }
        return true;
    }

    public void showRateDialog(final SharedPreferences.Editor editor) {
        final Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.rate_dialog);

        Button btnRate = (Button) dialog.findViewById(R.id.i_love_it);
        btnRate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + context.getPackageName())));
                SharedPreferences.Editor editor = AppRater.this.prefs.edit();
                editor.putBoolean("dontshowagain", true);
                editor.commit();
                dialog.dismiss();
            }
        });

        Button btnMaybe = (Button) dialog.findViewById(R.id.maybe_later);
        btnMaybe.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        Button btnAnotherCool = (Button) dialog.findViewById(R.id.another_cool_app_btn);
        btnAnotherCool.setVisibility(View.GONE);

        dialog.show();
    }
}
