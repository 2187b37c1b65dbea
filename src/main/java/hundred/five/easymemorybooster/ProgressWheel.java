/*
 * Draws a grey ring with a green arc laid over it and a line of text centred inside, all in one
 * onDraw pass. setProgress and setText only store their value and call invalidate, so the view
 * repaints with the new state. The three paints are set up once in the constructor and reused on
 * every draw.
 */
package hundred.five.easymemorybooster;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * The main screen's wheel: a full rim with an arc over it of the given degrees, from the top,
 * and a text in the middle.
 */
public class ProgressWheel extends View {
    private final Paint rimPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint barPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF bounds = new RectF();
    private int progress = 0;
    private String text = "";

    public ProgressWheel(Context context, AttributeSet attrs) {
        super(context, attrs);
        rimPaint.setStyle(Paint.Style.STROKE);
        rimPaint.setStrokeWidth(20);
        rimPaint.setColor(0xFFDDDDDD);
        barPaint.setStyle(Paint.Style.STROKE);
        barPaint.setStrokeWidth(20);
        barPaint.setColor(0xFF43A047);
        textPaint.setColor(0xFF000000);
        textPaint.setTextSize(40);
        textPaint.setTextAlign(Paint.Align.CENTER);
    }

    /**
     * Degrees of the full 360 that the arc covers.
     */
    public void setProgress(int degrees) {
        // Stored as given, with no clamping; onDraw passes it straight to drawArc as the sweep, so
        // 90 draws a quarter ring and 360 a full one.
        progress = degrees;
        invalidate();
    }

    public void setText(String text) {
        this.text = text;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // A stroke is centred on its path, so pulling the oval in by half the 20 px width (10 px)
        // keeps the whole ring inside the view.
        float inset = rimPaint.getStrokeWidth() / 2;
        bounds.set(inset, inset, getWidth() - inset, getHeight() - inset);
        canvas.drawArc(bounds, 0, 360, false, rimPaint);
        // Android measures angles clockwise from three o'clock, so -90 starts the arc at the top.
        canvas.drawArc(bounds, -90, progress, false, barPaint);
        // ascent is negative, so subtracting half of descent plus ascent lowers the baseline and
        // centres the glyphs; with ascent -30 and descent 8 the baseline sits 11 px below the
        // middle.
        canvas.drawText(text, getWidth() / 2f,
                getHeight() / 2f - (textPaint.descent() + textPaint.ascent()) / 2, textPaint);
    }
}
