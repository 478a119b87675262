/*
 * A two-thumb range slider from 0 to 100, built as a layout holding a horizontal ProgressBar with
 * a TickerView scale under it. The bar's primary progress is the left value and its secondary
 * progress is the right value. calculatePosition turns those two values into thumb x positions.
 * dispatchDraw paints the thumbs, bubbles and percent labels over the children, and onTouchEvent
 * runs the reverse path: a drag picks the nearer thumb, turns the finger's x into a percent, and
 * stores it through the private setters. setProgress is the public way to set both values.
 */
package io.valvadex.app.views.widgets;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewParent;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import io.valvadex.app.R;
import io.valvadex.app.utils.CommonUtils;

public class CustomSeekBar extends RelativeLayout {

    /**
     * A fixed id, so the ticker's BELOW rule can refer to the progress bar.
     */
    private static final int progressBarID = 283429;

    /**
     * These press flags mark which thumb the current gesture moves. At most one is true, and both
     * are cleared on up, on cancel, or when the gesture turns out to be vertical.
     */
    private boolean isLeftPress = false;

    private boolean isRightPress = false;

    private Paint paint;

    private Bitmap thumb;

    private Bitmap leftBubble;

    private Bitmap rightBubble;

    private ProgressBar progressBar;

    private TickerView tickerView;

    /**
     * The progress bar's horizontal span in this layout's coordinates, and the pixels per percent;
     * calculatePosition recomputes them.
     */
    float leftLimit;
    float rightLimit;
    float unit;

    /**
     * Thumb centres in pixels, derived from the two progress values.
     */
    float leftProgressX;
    float rightProgressX;

    /**
     * Becomes true once the gesture has been accepted as a horizontal drag.
     */
    private boolean isDragging = false;

    private float startX;
    private float startY;

    /**
     * Blocks touch input apart from isEnabled, so the progress bar keeps its enabled look.
     */
    private boolean userInteractionEnabled;

    public CustomSeekBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setClipChildren(false);

        float textSize = isInEditMode() ? 15f : CommonUtils.getPixelFromSp(11);
        int topMargin = isInEditMode() ? 22 - 11 : CommonUtils.getPixelFromDip(10);
        int progressBarHeight = isInEditMode() ? 10 : CommonUtils.getPixelFromDip(5);
        int tickerViewHeight = isInEditMode() ? 20 : CommonUtils.getPixelFromDip(15);
        int tickerViewMarginTop = isInEditMode() ? 10 : CommonUtils.getPixelFromDip(5);

        paint = new Paint();
        paint.setColor(ContextCompat.getColor(context, R.color.text_black));
        paint.setTextSize(textSize);
        thumb = BitmapFactory.decodeResource(context.getResources(), R.drawable.slide_thumb);
        leftBubble = BitmapFactory.decodeResource(context.getResources(), R.drawable.slide_leftbubble);
        rightBubble = BitmapFactory.decodeResource(context.getResources(), R.drawable.slide_rightbubble);

        int leftPadding = leftBubble.getWidth();
        int rightPadding = rightBubble.getWidth();
        // Leaves room above the bar for the taller bubble, because bubbles are drawn above the
        // thumbs.
        topMargin += Math.max(leftBubble.getHeight(), rightBubble.getHeight());

        progressBar = new ProgressBar(context, attrs, android.R.attr.progressBarStyleHorizontal);
        LayoutParams progressBarParam = new LayoutParams(LayoutParams.MATCH_PARENT, progressBarHeight);
        // Side margins match the bubble widths, so a bubble at 0 or 100 extends into the margin
        // instead of past the layout edge.
        progressBarParam.leftMargin = leftPadding;
        progressBarParam.rightMargin = rightPadding;
        progressBarParam.topMargin = topMargin + 10;

        progressBar.setLayoutParams(progressBarParam);
        progressBar.setId(progressBarID);
        progressBar.setProgressDrawable(ContextCompat.getDrawable(getContext(), R.drawable.custom_seekbar));
        progressBar.setMax(100);
        // 50 and 80 are the left and right values shown until setProgress is called.
        progressBar.setProgress(50);
        progressBar.setSecondaryProgress(80);
        addView(progressBar);

        tickerView = new TickerView(context, attrs, defStyleAttr);
        LayoutParams tickerViewParams = new LayoutParams(LayoutParams.MATCH_PARENT, tickerViewHeight);
        tickerViewParams.leftMargin = leftPadding;
        tickerViewParams.rightMargin = rightPadding;
        tickerViewParams.topMargin = tickerViewMarginTop;
        // The same side margins as the bar keep tick 0 and tick 100 aligned with leftLimit and
        // rightLimit.
        tickerViewParams.addRule(RelativeLayout.BELOW, progressBarID);
        tickerView.setLayoutParams(tickerViewParams);
        addView(tickerView);

        userInteractionEnabled = true;
    }

    public CustomSeekBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Size may still be zero at inflation; onSizeChanged and every dispatchDraw recompute the
        // positions.
        calculatePosition();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        calculatePosition();
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        // Forwarded so the bar's drawable can show the disabled state; onTouchEvent also checks
        // isEnabled.
        progressBar.setEnabled(enabled);
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float currentX = event.getX();
        float currentY = event.getY();

        // When touch is off, events are still consumed because the method always returns true, but
        // nothing changes.
        if (isEnabled() && userInteractionEnabled) {
            switch(event.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                    isDragging = false;
                    startX = currentX;
                    startY = currentY;

                    // the thumb closer to the touch point is the one being dragged
                    float centerX = leftProgressX + (rightProgressX - leftProgressX) / 2;
                    // Example: with thumbs at 140 and 200 the centre is 170, so touches at 160 or
                    // 170 pick the left thumb (ties go left) and 171 picks the right.
                    if (currentX <= centerX) {
                        isLeftPress = true;
                        isRightPress = false;
                    } else {
                        isLeftPress = false;
                        isRightPress = true;
                    }
                    break;
                case MotionEvent.ACTION_MOVE:
                    if (isLeftPress || isRightPress) {
                        if (!isDragging) {
                            // a mostly vertical move is left to the parent (e.g. scrolling)
                            if (Math.abs(startX - currentX) < Math.abs(startY - currentY)) {
                                isLeftPress = false;
                                isRightPress = false;
                                break;
                            }
                            // After the first horizontal move, the parent (for example a scroll
                            // container) may not intercept the rest of the gesture; up or cancel
                            // releases this.
                            isDragging = true;
                            ViewParent viewParent = this.getParent();
                            viewParent.requestDisallowInterceptTouchEvent(true);
                        }

                        if (isLeftPress) {
                            // Clamps to the bar's start. Passing the right thumb puts the finger
                            // one unit left of it, so the rounded value stays below the right
                            // value, as setLeftProgress requires.
                            if (currentX < leftLimit) {
                                currentX = leftLimit;
                            }
                            if (currentX > rightProgressX) {
                                currentX = rightProgressX - unit;
                            }
                            // Example: leftLimit 40, unit 2, currentX 101 gives 30.5, which rounds
                            // to 31.
                            float points = (currentX - leftLimit) / unit;
                            setLeftProgress(Math.round(points));
                        }else if (isRightPress) {
                            if (currentX > rightLimit) {
                                currentX = rightLimit;
                            }
                            if (currentX < leftProgressX) {
                                currentX = leftProgressX + unit;
                            }

                            // Also measured from leftLimit, because both values are percentages of
                            // the same bar.
                            float points = (currentX - leftLimit) / unit;
                            setRightProgress(Math.round(points));
                        }
                    }
                    break;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    isLeftPress = false;
                    isRightPress = false;

                    isDragging = false;
                    ViewParent viewParent = this.getParent();
                    // Hands touch interception back to the parent.
                    viewParent.requestDisallowInterceptTouchEvent(false);
                    break;
            }
        }

        return true;
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        // Drawing after super places the thumbs, bubbles and labels on top of the bar and the
        // ticker.
        super.dispatchDraw(canvas);

        // Recomputed on each draw so the thumbs follow the latest progress and layout.
        calculatePosition();

        paint.setAntiAlias(false);
        float bubleTopPadding = isInEditMode() ? 3 : CommonUtils.getPixelFromDip(2);

        float progressTopPadding = isInEditMode() ? 18 : CommonUtils.getPixelFromDip(11.5f);

        float thumbLeftX = leftProgressX - thumb.getWidth() / 2;
        float thumbRightX = rightProgressX - thumb.getWidth() / 2;
        // Centres the thumb vertically on the bar.
        float thumbTopY = progressBar.getY() + progressBar.getHeight() / 2 - thumb.getHeight() / 2;

        canvas.drawBitmap(thumb, thumbLeftX, thumbTopY, paint);
        canvas.drawBitmap(thumb, thumbRightX, thumbTopY, paint);

        // The left bubble's right edge sits at the left thumb's centre and the right bubble's left
        // edge at the right thumb's centre, so the two bubbles extend away from each other.
        float leftBubbleX = thumbLeftX - leftBubble.getWidth() + thumb.getWidth() / 2;
        float leftBubbleY = thumbTopY - leftBubble.getHeight() - bubleTopPadding;
        float rightBubbleX = thumbRightX + thumb.getWidth() / 2;
        float rightBubbleY = thumbTopY - rightBubble.getHeight() - bubleTopPadding;

        canvas.drawBitmap(leftBubble, leftBubbleX, leftBubbleY, paint);
        canvas.drawBitmap(rightBubble, rightBubbleX, rightBubbleY, paint);

        paint.setAntiAlias(true);

        int leftProgressValue = progressBar.getProgress();
        int rightProgressValue = progressBar.getSecondaryProgress();

        String leftValue = Integer.toString(leftProgressValue) + "%";
        String rightValue = Integer.toString(rightProgressValue) + "%";

        // Centres each label horizontally inside its bubble.
        float textLeftX = leftBubbleX + (leftBubble.getWidth() - paint.measureText(leftValue)) / 2.0f;
        float textLeftY = leftBubbleY + progressTopPadding + 11;

        float textRightX = rightBubbleX + (rightBubble.getWidth() - paint.measureText(rightValue)) / 2.0f;
        float textRightY = rightBubbleY + progressTopPadding + 11;

        canvas.drawText(leftValue, textLeftX, textLeftY, paint);
        canvas.drawText(rightValue, textRightX, textRightY, paint);
    }

    private void calculatePosition() {
        leftLimit = progressBar.getX();
        rightLimit = progressBar.getX() + progressBar.getWidth();
        // Divides by 100 to match the bar's max. Example: x 40 and width 200 give unit 2, so a
        // progress of 50 maps to x 140.
        unit = (rightLimit - leftLimit) / 100.0f;

        int leftProgressValue = progressBar.getProgress();
        int rightProgressValue = progressBar.getSecondaryProgress();

        leftProgressX = leftLimit + unit * leftProgressValue;
        rightProgressX = leftLimit + unit * rightProgressValue;
    }

    /**
     * Clamps instead of rejecting: left below 0 becomes 0, right above 100 becomes 100, and a left
     * above right is lowered to right. So (30, 20) becomes (20, 20); equal values are allowed here
     * but not by dragging.
     */
    public void setProgress(int left, int right) {
        if (left < 0) {
            left = 0;
        }
        if (right > 100) {
            right = 100;
        }
        if (left > right) {
            left = right;
        }
        progressBar.setProgress(left);
        progressBar.setSecondaryProgress(right);
        invalidate();
    }

    public int getLeftProgress() {
        return progressBar.getProgress();
    }

    private void setLeftProgress(int left) {
        // A drag value is dropped, leaving the old one, if it is negative or reaches the right
        // value, which keeps left strictly below right.
        if (left < 0 || left >= progressBar.getSecondaryProgress()) {
            return;
        }

        progressBar.setProgress(left);
        invalidate();
    }

    public int getRightProgress() {
        return progressBar.getSecondaryProgress();
    }

    private void setRightProgress(int right) {
        // Mirrors setLeftProgress: it rejects values above 100 or not above the left value.
        if (right > 100 || right <= progressBar.getProgress()) {
            return;
        }

        progressBar.setSecondaryProgress(right);
        invalidate();
    }

    public void setUserInteractionEnabled(boolean userInteractionEnabled) {
        this.userInteractionEnabled = userInteractionEnabled;
    }
}
