/*
 * Lets the user drag the portrait filter panel up and down by changing its top margin inside a
 * FrameLayout parent. Touch-down records the offset between the finger and the current margin.
 * Each move converts the finger position back into a margin, clamped so the panel stays within the
 * parent's height.
 */
package com.ixverio.maker.creators.tube.activity;

import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

class PortraitFilterTouchListener implements View.OnTouchListener {
    /**
     * Holds the finger y minus the panel's top margin at touch-down, so the panel moves with the
     * finger without snapping its top edge to it.
     */
    private int mYDelta;
    final DZVideoEditingActivity activity;

    PortraitFilterTouchListener(DZVideoEditingActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        int hScreen = ((View) this.activity.mFilterPortraitParent.getParent()).getHeight();
        int y = (int) event.getRawY();
        // Masking with 255 keeps only the action code: 0 is DOWN, 1 UP, 2 MOVE and 3 CANCEL.
        switch (event.getAction() & 255) {
            case 0:
                this.mYDelta = y - ((FrameLayout.LayoutParams) this.activity.mFilterPortraitParent.getLayoutParams()).topMargin;
                view.setPressed(true);
                break;
            case 1:
            case 3:
                view.setPressed(false);
                break;
            case 2:
                // Drag the panel vertically, kept inside its parent
                FrameLayout.LayoutParams relParams = (FrameLayout.LayoutParams) this.activity.mFilterPortraitParent.getLayoutParams();
                y -= this.mYDelta;
                if (y < 0) {
                    y = 0;
                }
                // Example: with a parent 1920 high and a panel 400 high, the margin stays between
                // 0 and 1520. A raw y of 1700 with a delta of 100 gives 1600, which is clamped to
                // 1520.
                if (y > hScreen - this.activity.mFilterPortraitParent.getHeight()) {
                    y = hScreen - this.activity.mFilterPortraitParent.getHeight();
                }
                relParams.topMargin = y;
                this.activity.mFilterPortraitParent.setLayoutParams(relParams);
                break;
        }
        this.activity.mFilterPortraitParent.invalidate();
        // Consuming every event keeps the following MOVE and UP events coming to this listener.
        return true;
    }
}
