package hundred.five.tools.ads;

import android.app.Activity;
import android.util.Log;

import hundred.five.easymemorybooster.AppRater;

/**
 * Stand-in for the maker's ad library, which can't be had: it shows no ads. It holds only what
 * MainActivity calls; the two ad calls write one log line each, and Back always closes the screen.
 */
public class HfAds {
    private static final String TAG = "HfAds";

    public interface OnSplashClose {
        void onSplashClose();
    }

    public HfAds(Activity activity, OnSplashClose onSplashClose) {
    }

    public void onCreate() {
    }

    public void onPause() {
    }

    public void onResume() {
    }

    public boolean onBackPressed(AppRater appRater) {
        return true;
    }

    public void showAppOfTheDay() {
        Log.i(TAG, "showAppOfTheDay");
    }

    public void showGPDirect() {
        Log.i(TAG, "showGPDirect");
    }
}
