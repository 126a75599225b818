/*
 * Told when the user skips the overlay; CoachMarkPopup implements and forwards it.
 */
package com.ixverio.maker.creators.tube.coachmark;

public interface CoachMarkSkipListener {
    public void skipCoachMarkOverlay();
}
