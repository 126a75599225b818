/*
 * Models a circle by its center and radius, with the geometry a wheel view needs: hit-testing a
 * point, finding the angle from the center to a point, and converting to an integer Rect. The
 * static helpers wrap an index into a ring of items and fold an angle difference into a signed
 * turn.
 */
package com.ixverio.maker.creators.tube.customui.wheel_view;

import android.graphics.Rect;

public class Circle {
    float centerX, centerY;
    float radius;

    Circle() {}

    Circle(float x, float y, float radius) {
        this.centerX = x;
        this.centerY =  y;
        this.radius = radius;
    }

    public float getCenterX() {
        return centerX;
    }

    public float getCenterY() {
        return centerY;
    }

    public float getRadius() {
        return radius;
    }

    /**
     * The count must be positive, because a zero count makes the % throw ArithmeticException. A
     * negative index is raised by whole multiples of count: for index -1 and count 5, floor(-0.2)
     * is -1, so -1 + 5 = 4; for -6, floor(-1.2) is -2, so -6 + 10 = 4.
     */
    static int wrapIndex(int index, int count) {
        if (index < 0) {
            return (index + ((int) Math.floor(((float) index) / ((float) count)) * -1 * count));
        }
        return index % count;
    }

    /**
     * Applies one ±360 correction, so a result lands in [-180, 180] only when x - y lies within
     * (-540, 540); for example, 350 - 10 = 340 becomes -20.
     */
    static float angleDifference(float x, float y) {
        float delta = x - y;
        if (delta > 180) {
            delta -= 360;
        } else if (delta < -180) {
            delta += 360;
        }
        return delta;
    }

    boolean contains(float x, float y) {
        final float dx = this.centerX - x;
        final float dy = this.centerY - y;
        // Compares squared distances, so no square root is needed, and a point on the edge counts
        // as inside.
        return (dx * dx + dy * dy) <= (radius * radius);
    }

    float angleTo(float x, float y) {
        // The y difference is flipped because screen y grows downward, so the result is in
        // radians, counterclockwise from +x, within [-π, π]; a point straight above the center
        // gives π/2.
        return (float) Math.atan2(this.centerY - y, x - this.centerX);
    }

    float angleToDegrees(float x, float y) {
        return (float) Math.toDegrees(angleTo(x, y));
    }

    Rect toRect() {
        return new Rect(
                Math.round(this.centerX - this.radius),
                Math.round(this.centerY - this.radius),
                Math.round(this.centerX + this.radius),
                Math.round(this.centerY + this.radius));
    }

    @Override public String toString() {
        return "Radius: " + radius + " X: " + centerX + " Y: " + centerY;
    }
}
