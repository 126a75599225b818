/*
 * Lets the user drag the landscape filter panel sideways by changing its left margin inside a
 * FrameLayout parent. On touch-down it records the offset between the finger and the current
 * margin. On each move it converts the finger position back into a margin and clamps it to the
 * parent's width. Pressed state follows down, up and cancel.
 */
package com.ixverio.maker.creators.tube.activity;

import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

class LandscapeFilterTouchListener implements View.OnTouchListener {
    /**
     * Holds the finger x minus the panel's left margin at touch-down, so the panel keeps the point
     * where it was grabbed instead of jumping under the finger.
     */
    private int mXDelta;
    final DZVideoEditingActivity activity;

    LandscapeFilterTouchListener(DZVideoEditingActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        int wScreen = ((View) this.activity.mFilterLandscapeParent.getParent()).getWidth();
        int x = (int) event.getRawX();
        // Masking with 255 (ACTION_MASK) strips the pointer index; 0 is DOWN, 1 UP, 2 MOVE and 3
        // CANCEL.
        switch (event.getAction() & 255) {
            case 0:
                this.mXDelta = x - ((FrameLayout.LayoutParams) this.activity.mFilterLandscapeParent.getLayoutParams()).leftMargin;
                view.setPressed(true);
                break;
            case 1:
            case 3:
                view.setPressed(false);
                break;
            case 2:
                // Drag the panel horizontally, kept inside its parent
                FrameLayout.LayoutParams relParams = (FrameLayout.LayoutParams) this.activity.mFilterLandscapeParent.getLayoutParams();
                x -= this.mXDelta;
                if (x < 0) {
                    x = 0;
                }
                // Example: with a parent 1080 wide and a panel 300 wide, the margin stays between
                // 0 and 780. A raw x of 900 with a delta of 50 gives 850, which is clamped to 780.
                if (x > wScreen - this.activity.mFilterLandscapeParent.getWidth()) {
                    x = wScreen - this.activity.mFilterLandscapeParent.getWidth();
                }
                relParams.leftMargin = x;
                this.activity.mFilterLandscapeParent.setLayoutParams(relParams);
                break;
        }
        this.activity.mFilterLandscapeParent.invalidate();
        // Returning true consumes every event, so the MOVE events that follow a DOWN keep arriving
        // at this listener.
        return true;
    }
}
