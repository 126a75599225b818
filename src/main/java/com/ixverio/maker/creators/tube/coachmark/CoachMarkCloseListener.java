/*
 * Single-method callback for closing a coach mark.
 */
package com.ixverio.maker.creators.tube.coachmark;

public interface CoachMarkCloseListener {
    public void closeMark();
}
