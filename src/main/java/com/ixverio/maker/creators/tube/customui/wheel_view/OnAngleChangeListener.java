/*
 * A callback that receives a wheel's angle value as a float.
 */
package com.ixverio.maker.creators.tube.customui.wheel_view;

public interface OnAngleChangeListener {
    void onAngleChanged(float angle);
}
