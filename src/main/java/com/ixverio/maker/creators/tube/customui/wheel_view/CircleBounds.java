/*
 * Reports a WheelItem's bounds as the square that encloses its circle, rounding each edge to the
 * nearest pixel. The result matches Circle.toRect, but it fills the given Rect in place instead of
 * allocating a new one.
 */
package com.ixverio.maker.creators.tube.customui.wheel_view;

import android.graphics.Rect;

public class CircleBounds implements BoundsProvider {

    @Override
    public void computeBounds(WheelItem item, Rect rect) {
        final Circle circle = item.getCircle();

        float radius = circle.getRadius();
        float centerX = circle.getCenterX();
        float centerY = circle.getCenterY();

        rect.set(
                Math.round(centerX - radius),
                Math.round(centerY - radius),
                Math.round(centerX + radius),
                Math.round(centerY + radius)
        );
    }
}
