package hundred.five.easymemorybooster;

import android.app.Activity;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * One row per boost log entry. The three arrays are parallel and must be at least as long as
 * freeMem, which sets the row count.
 */
public class LogItemsAdapter extends ArrayAdapter<String> {
    private final Activity context;
    private final String[] freeMem;
    private final String[] freeCache;
    private final String[] boostDate;
    private Typeface roboFont;

    public LogItemsAdapter(Activity context, String[] freeMem, String[] freeCache, String[] boostDate) {
        super(context, R.layout.log_item, freeMem);
        this.context = context;
        this.freeMem = freeMem;
        this.freeCache = freeCache;
        this.boostDate = boostDate;
        // The font is loaded once per adapter, not per row.
        this.roboFont = Typeface.createFromAsset(context.getAssets(), "fonts/SansitaOne.ttf");
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        LayoutInflater inflater = context.getLayoutInflater();
        // A new row is inflated on every call, and the recycled view argument is ignored.
        View rowView = inflater.inflate(R.layout.log_item, null, true);

        ImageView logImageView = (ImageView) rowView.findViewById(R.id.logImageView);
        logImageView.setImageResource(R.drawable.logs);

        TextView txtTitle = (TextView) rowView.findViewById(R.id.memFreeView);
        txtTitle.setText(freeMem[position]);

        TextView imageView = (TextView) rowView.findViewById(R.id.cacheDateView);
        imageView.setText(boostDate[position]);

        TextView exeTxt = (TextView) rowView.findViewById(R.id.cacheFreeView);
        exeTxt.setText(freeCache[position]);

        ((TextView) rowView.findViewById(R.id.boostedView)).setTypeface(roboFont);
        ((TextView) rowView.findViewById(R.id.memFreeView)).setTypeface(roboFont);
        ((TextView) rowView.findViewById(R.id.memBoostedView)).setTypeface(roboFont);
        ((TextView) rowView.findViewById(R.id.cacheDateView)).setTypeface(roboFont);
        ((TextView) rowView.findViewById(R.id.cacheFreeView)).setTypeface(roboFont);
        ((TextView) rowView.findViewById(R.id.cacheBoostedView)).setTypeface(roboFont);
        return rowView;
    }
}
