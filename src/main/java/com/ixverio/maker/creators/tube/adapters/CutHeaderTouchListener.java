/*
 * Lets the user drag the cut header along a clip row and tells taps from drags by the time since
 * ACTION_DOWN. Each move keeps the header in the same pixel range the adapter uses and reports the
 * new time through moveCutHeader. On release, a short touch counts as a tap, and anything longer
 * ends a drag.
 */
package com.ixverio.maker.creators.tube.adapters;

import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import java.util.Calendar;

class CutHeaderTouchListener implements View.OnTouchListener {

    private boolean dragging;
    final ClipTimelineAdapter adapter;
    private long downTime;

    CutHeaderTouchListener(ClipTimelineAdapter clipTimelineAdapter) {
        adapter = clipTimelineAdapter;
        dragging = false;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {

        int x = (int) event.getRawX();
        // Stops the parent from taking over the gesture, so a horizontal drag moves the header
        // instead of scrolling or swiping the row.
        v.getParent().requestDisallowInterceptTouchEvent(true);
        ClipViewHolder holder = (ClipViewHolder) v.getTag();
        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) v.getLayoutParams();

        switch (event.getAction()) {

            case MotionEvent.ACTION_DOWN:
                downTime = Calendar.getInstance().getTimeInMillis();
                // Keeps the finger's offset so the header does not jump under the touch point when
                // the move starts.
                holder.touchOffset = x - layoutParams.leftMargin;
                dragging = false;
                break;

            case MotionEvent.ACTION_MOVE:

                int leftMargin = (x - (int) holder.touchOffset);
                if (leftMargin < -adapter.getClipMargin())
                    leftMargin = -adapter.getClipMargin();
                else if (leftMargin > holder.trackWidth - adapter.getClipMargin())
                    leftMargin = (int) (holder.trackWidth - adapter.getClipMargin());


                layoutParams.leftMargin = leftMargin;
                v.setLayoutParams(layoutParams);

                // Playback pauses once, on the first move more than 200 ms after touch down.
                if (Calendar.getInstance().getTimeInMillis() - downTime > 200 && !dragging) {
                    adapter.pausePlayback();
                    dragging = true;
                }

                adapter.moveCutHeader(holder);

                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:

                // Releases within 200 ms of touch down are taps; any later release ends a drag.
                if (Calendar.getInstance().getTimeInMillis() - downTime < 200)
                    adapter.handleCutTap(holder);
                else
                    adapter.endCutHeaderDrag(holder);

                break;
        }

        v.invalidate();
        return true;
    }
}
