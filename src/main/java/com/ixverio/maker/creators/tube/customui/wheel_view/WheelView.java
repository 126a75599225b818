package com.ixverio.maker.creators.tube.customui.wheel_view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;

/**
 * A wheel of the adapter's items: each is drawn as its drawable in a small circle, the items
 * spaced evenly around the wheel's circle from the wheel's angle (degrees, counter-clockwise from
 * the right), and each drawn item is reported to the OnDrawableChangeListener.
 */
public class WheelView extends View {
    private final Circle wheel = new Circle();
    private final BoundsProvider boundsProvider = new CircleBounds();
    private final Rect bounds = new Rect();
    private WheelAdapter adapter;
    private float angle;
    private OnDrawableChangeListener drawableListener;

    public WheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setAdapter(WheelAdapter adapter) {
        this.adapter = adapter;
        invalidate();
    }

    public void setAngle(float angle) {
        this.angle = angle;
        invalidate();
    }

    public void setOnDrawableChangeListener(OnDrawableChangeListener listener) {
        drawableListener = listener;
    }

    @Override
    protected void onSizeChanged(int width, int height, int oldWidth, int oldHeight) {
        wheel.centerX = width / 2f;
        wheel.centerY = height / 2f;
        wheel.radius = Math.min(width, height) / 2f;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int count = adapter == null ? 0 : adapter.getCount();
        for (int i = 0; i < count; i++) {
            WheelItem item = new WheelItem();
            item.index = i;
            item.angle = angle + 360f * i / count;
            // each item touches the wheel's edge, a quarter of its radius wide
            item.circle.radius = wheel.radius / 4;
            double radians = Math.toRadians(item.angle);
            item.circle.centerX = wheel.centerX + (float) Math.cos(radians) * (wheel.radius - item.circle.radius);
            item.circle.centerY = wheel.centerY - (float) Math.sin(radians) * (wheel.radius - item.circle.radius);
            boundsProvider.computeBounds(item, bounds);
            Drawable drawable = adapter.getDrawable(i);
            drawable.setBounds(bounds);
            drawable.draw(canvas);
            if (drawableListener != null) {
                drawableListener.onItemDrawn(this, drawable, i);
            }
        }
    }
}
