/*
 * Each setter stores a value and invalidates, and onDraw recomputes the ring's bounds from the
 * current size and padding on every draw, so a resize or a stroke change needs no extra call; both
 * strokes share those bounds, so the arc lies on the track.
 */
package com.ixverio.maker.creators.tube.customui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * Download progress ring: a thin outer track and an inner arc over progress * 3.6 degrees, from
 * the top, clockwise. Progress is a percentage, 0..100.
 */
public class DeterminateCircularProgressBar extends View {

    private final Paint trackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint progressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF arcBounds = new RectF();
    private float progress;

    public DeterminateCircularProgressBar(Context context) {
        this(context, null);
    }

    public DeterminateCircularProgressBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DeterminateCircularProgressBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Default strokes are density-scaled, 1 dp for the track and 3 dp for the arc, whereas the
        // stroke setters below take raw pixels.
        float density = getResources().getDisplayMetrics().density;
        trackPaint.setStyle(Paint.Style.STROKE);
        trackPaint.setColor(Color.argb(128, 255, 255, 255));
        trackPaint.setStrokeWidth(density);
        progressPaint.setStyle(Paint.Style.STROKE);
        progressPaint.setColor(Color.WHITE);
        progressPaint.setStrokeWidth(3 * density);
    }

    public void setProgress(float progress) {
        // Out-of-range input is clamped, so 150 draws a full ring and -5 an empty one.
        this.progress = Math.max(0, Math.min(100, progress));
        invalidate();
    }

    public void setProgressColor(int color) {
        progressPaint.setColor(color);
        invalidate();
    }

    public void setInnerStrokeWidth(float width) {
        progressPaint.setStrokeWidth(width);
        invalidate();
    }

    public void setOuterStrokeWidth(float width) {
        trackPaint.setStrokeWidth(width);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // A stroke is centred on its path, so the bounds are pulled in by half the wider stroke to
        // keep it unclipped; a 2 px track and a 6 px arc give an inset of 3 px.
        float inset = Math.max(trackPaint.getStrokeWidth(), progressPaint.getStrokeWidth()) / 2;
        arcBounds.set(getPaddingLeft() + inset, getPaddingTop() + inset,
                getWidth() - getPaddingRight() - inset, getHeight() - getPaddingBottom() - inset);
        canvas.drawOval(arcBounds, trackPaint);
        // The sweep starts at -90 degrees, the top; 25 percent sweeps 90 degrees to the right-hand
        // side, and useCenter false draws an open arc, not a wedge.
        canvas.drawArc(arcBounds, -90, progress * 3.6f, false, progressPaint);
    }
}
