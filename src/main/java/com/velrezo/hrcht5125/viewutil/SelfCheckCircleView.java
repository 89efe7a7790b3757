/*
 * Draws a circular progress ring: a dark grey full circle as the track, with a white arc over it
 * whose sweep setProgress sets. The stroke width and radius scale with the view size and are
 * recomputed on every draw, so the ring follows any resize.
 */
package com.velrezo.hrcht5125.viewutil;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * A ring whose arc, clockwise from the top, shows the progress from 0 to 100.
 */
public class SelfCheckCircleView extends View {
    private final Paint trackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint progressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF rect = new RectF();
    private int progress;

    public SelfCheckCircleView(Context context) {
        this(context, null);
    }

    public SelfCheckCircleView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SelfCheckCircleView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        trackPaint.setStyle(Paint.Style.STROKE);
        trackPaint.setColor(Color.DKGRAY);
        progressPaint.setStyle(Paint.Style.STROKE);
        progressPaint.setColor(Color.WHITE);
    }

    public void setProgress(int progress) {
        // Clamps the value, so 150 becomes 100 and -5 becomes 0. A redraw is requested only when
        // the clamped value actually changes.
        progress = Math.max(0, Math.min(100, progress));
        if (this.progress != progress) {
            this.progress = progress;
            invalidate();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float stroke = Math.min(getWidth(), getHeight()) / 10f;
        // Subtracting half the stroke keeps the stroke's outer edge inside the view. A 200 × 100
        // view gives stroke 10, radius 45 and centre (100, 50).
        float radius = Math.min(getWidth(), getHeight()) / 2f - stroke / 2;
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        trackPaint.setStrokeWidth(stroke);
        progressPaint.setStrokeWidth(stroke);
        rect.set(cx - radius, cy - radius, cx + radius, cy + radius);
        canvas.drawCircle(cx, cy, radius, trackPaint);
        // The arc starts at -90, the top. Progress 25 sweeps 90 degrees clockwise. With useCenter
        // false only the arc is drawn, not a pie slice.
        canvas.drawArc(rect, -90, 360f * progress / 100, false, progressPaint);
    }
}
