/*
 * Draws a ring and a knob and turns touches into knob positions: down and move place the knob at
 * the finger, clamped to the allowed circle, store the scaled offset and call onControlChange; up
 * or cancel recentres the knob and calls onControlUp. Sizes come from the view's current shorter
 * side.
 */
package com.velrezo.hrcht5125.utility;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * Joystick pad: a knob follows the finger inside a circle and its offset from the centre is
 * reported scaled so the pad's edge is 100 (x to the right, y downwards).
 */
public class ColorPickView extends View {

    public interface OnColorChangedListener {
        void onControlChange(int x, int y);

        /**
         * Receives the last scaled offset from before the release, not zero.
         */
        void onControlUp(int x, int y);
    }

    private final Paint padPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint knobPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private OnColorChangedListener listener;
    // Knob offset from the centre in pixels, and the last reported scaled offset.
    private float knobX, knobY;
    private int lastX, lastY;

    public ColorPickView(Context context) {
        this(context, null);
    }

    public ColorPickView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ColorPickView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        padPaint.setStyle(Paint.Style.STROKE);
        padPaint.setStrokeWidth(4);
        padPaint.setColor(Color.LTGRAY);
        knobPaint.setColor(Color.GRAY);
    }

    public void setOnColorChangedListener(OnColorChangedListener listener) {
        this.listener = listener;
    }

    private float padRadius() {
        return Math.min(getWidth(), getHeight()) / 2f;
    }

    private float knobRadius() {
        // A quarter of the pad radius: a 200-pixel-wide square view has a pad of 100 and a knob of
        // 25.
        return padRadius() / 4;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        // Two pixels in, half of the 4-pixel stroke, so the ring stays inside the view.
        canvas.drawCircle(cx, cy, padRadius() - 2, padPaint);
        canvas.drawCircle(cx + knobX, cy + knobY, knobRadius(), knobPaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_MOVE:
                // The knob centre may move this far, keeping the whole knob inside the pad; 100 −
                // 25 = 75 in a 200×200 view.
                float max = padRadius() - knobRadius();
                float dx = event.getX() - getWidth() / 2f;
                float dy = event.getY() - getHeight() / 2f;
                float distance = (float) Math.hypot(dx, dy);
                // Outside the pad the knob stays on the edge, in the finger's direction.
                if (distance > max) {
                    dx = dx * max / distance;
                    dy = dy * max / distance;
                }
                knobX = dx;
                knobY = dy;
                // Scaled so max maps to 100: at 200×200, a touch at (130, 140) is 30 right and 40
                // down, giving x 40 and y 53 (40 × 100 / 75 = 53.3).
                lastX = Math.round(dx * 100 / max);
                lastY = Math.round(dy * 100 / max);
                if (listener != null) {
                    listener.onControlChange(lastX, lastY);
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                knobX = 0;
                knobY = 0;
                if (listener != null) {
                    listener.onControlUp(lastX, lastY);
                }
                break;
        }
        invalidate();
        // Consuming every event keeps the move and up events of the gesture coming to this view.
        return true;
    }
}
