/*
 * Callback for when a tooltip disappears; CoachMarkManager implements it to chain marks.
 */
package com.ixverio.maker.creators.tube.coachmark;

import android.content.Context;

public interface CoachMarkDismissListener {
    void coachMarkDidDisappeared(Context context, String clickedDoneAction, String identifier);
}
