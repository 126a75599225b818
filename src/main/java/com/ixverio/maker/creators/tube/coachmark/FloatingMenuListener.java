/*
 * Callback pair for the start and the close of a floating menu.
 */
package com.ixverio.maker.creators.tube.coachmark;

public interface FloatingMenuListener {
    void onFloatingMenuStart();
    void onFloatingMenuClose();
}
