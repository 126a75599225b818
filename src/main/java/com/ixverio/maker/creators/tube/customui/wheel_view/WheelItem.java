/*
 * Holds one wheel item's index, angle, speed and circle. The circle is created empty so that
 * getCircle returns non-null after construction.
 */
package com.ixverio.maker.creators.tube.customui.wheel_view;

public class WheelItem {
    float speed;
    int index;
    Circle circle;
    float angle;

    WheelItem() {
        circle = new Circle();
    }

    public Circle getCircle() {
        return circle;
    }
}
