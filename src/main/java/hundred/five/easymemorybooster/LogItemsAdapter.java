/*
 * Builds list rows for the boost log from three parallel string arrays, one entry per logged
 * boost. The row count comes from freeMem, which is handed to ArrayAdapter. getView reads the same
 * position from freeMem, freeCache and boostDate, so the other two arrays must be at least as
 * long. The typeface is loaded from assets once in the constructor and applied to the labels of
 * every row.
 */
package hundred.five.easymemorybooster;

import android.app.Activity;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

public class LogItemsAdapter extends ArrayAdapter<String> {
    private final Activity context;
    private final String[] freeMem;
    private final String[] freeCache;
    private final String[] boostDate;
    private Typeface sansitaFont;

    public LogItemsAdapter(Activity context, String[] freeMem, String[] freeCache, String[] boostDate) {
        super(context, R.layout.log_item, freeMem);
        this.context = context;
        this.freeMem = freeMem;
        this.freeCache = freeCache;
        this.boostDate = boostDate;
        this.sansitaFont = Typeface.createFromAsset(context.getAssets(), "fonts/SansitaOne.ttf");
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        LayoutInflater inflater = context.getLayoutInflater();
        // A new row is inflated on each call and the passed-in view is not reused; inflating with
        // a null parent means the root's layout params from the XML are not applied.
        View rowView = inflater.inflate(R.layout.log_item, null, true);

        ImageView logImageView = (ImageView) rowView.findViewById(R.id.logImageView);
        logImageView.setImageResource(R.drawable.logs);

        TextView memFreeView = (TextView) rowView.findViewById(R.id.memFreeView);
        memFreeView.setText(freeMem[position]);

        TextView cacheDateView = (TextView) rowView.findViewById(R.id.cacheDateView);
        cacheDateView.setText(boostDate[position]);

        TextView cacheFreeView = (TextView) rowView.findViewById(R.id.cacheFreeView);
        cacheFreeView.setText(freeCache[position]);

        ((TextView) rowView.findViewById(R.id.boostedView)).setTypeface(sansitaFont);
        ((TextView) rowView.findViewById(R.id.memFreeView)).setTypeface(sansitaFont);
        ((TextView) rowView.findViewById(R.id.memBoostedView)).setTypeface(sansitaFont);
        ((TextView) rowView.findViewById(R.id.cacheDateView)).setTypeface(sansitaFont);
        ((TextView) rowView.findViewById(R.id.cacheFreeView)).setTypeface(sansitaFont);
        ((TextView) rowView.findViewById(R.id.cacheBoostedView)).setTypeface(sansitaFont);
        return rowView;
    }
}
