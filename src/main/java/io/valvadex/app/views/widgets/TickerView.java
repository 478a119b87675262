/*
 * Draws the tick scale under the slider: evenly spaced vertical ticks from min to max, with the
 * middle one longer, and labels for the minimum, the midpoint and the maximum. calculatePoints
 * builds the line coordinates from the current size whenever inflation ends or the size changes.
 * onDraw paints the ticks and labels only after that array exists.
 */
package io.valvadex.app.views.widgets;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.View;

import io.valvadex.app.R;
import io.valvadex.app.utils.CommonUtils;

public class TickerView extends View {

    /**
     * Static, so every instance shares min, max and step; these values give 10 steps and 11 ticks.
     */
    private static int min = 0;

    private static int max = 100;

    private static int unit = 10;

    private Paint paint;

    private Paint paintText;

    /**
     * Four floats per tick (x1, y1, x2, y2) for drawLines; null until calculatePoints runs.
     */
    private float[] pts;

    public TickerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TickerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        float textSize = isInEditMode() ? 14f : CommonUtils.getPixelFromSp(11);

        paint = new Paint();
        paint.setColor(ContextCompat.getColor(getContext(), R.color.border));
        paint.setAntiAlias(false);

        paintText = new Paint();
        paintText.setColor(ContextCompat.getColor(getContext(), R.color.text_gray_ticker));
        paintText.setTextSize(textSize);
        paintText.setAntiAlias(true);

        pts = null;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        calculatePoints();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        calculatePoints();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        if (pts != null) {
            canvas.drawLines(pts, paint);

            String strMin = Integer.toString(min);
            String strMiddle = Integer.toString((max - min) / 2);
            String strMax = Integer.toString(max);
            
            // The baseline lies below the view's bottom, and the end labels hang over both sides;
            // they stay visible because CustomSeekBar turns off child clipping.
            float textY = getHeight() + 3;

            float textMinX = -paintText.measureText(strMin) / 2;
            canvas.drawText(strMin, textMinX, textY, paintText);

            float textMiddleX = (getWidth() - paintText.measureText(strMiddle)) / 2;
            canvas.drawText(strMiddle, textMiddleX, textY, paintText);

            float textMaxX = getWidth() - paintText.measureText(strMax) / 2;
            canvas.drawText(strMax, textMaxX, textY, paintText);
        }
    }

    private void calculatePoints() {
        // Integer division halves the height. The middle tick reaches this half-height and the
        // others two thirds of it; for example, a height of 30 gives ticks of 15 and 10.
        float height = getHeight() / 2;
        float width = getWidth();

        // Example: width 300 gives count 10, gap 30, ticks at x 0, 30, … 300, and a pts length of
        // 44.
        int count = (max - min) / unit;
        float y2, gap = width / count;
        boolean middle;
        
        pts = new float[(count + 1 ) * 4];

        // one vertical tick per step; the middle tick is drawn longer
        for (int i = 0; i <= count; i++) {
            // With count 10, only tick 5 is the long middle tick.
            middle = (i == count / 2);

            pts[i * 4] = i * gap;
            pts[i * 4 + 1] = 0;
            pts[i * 4 + 2] = i * gap;
            y2 = (middle) ? height : height / 3 * 2;
            pts[i * 4 + 3] = y2;
        }
    }
}
