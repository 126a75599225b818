/*
 * Single-method callback for a click on save.
 */
package com.ixverio.maker.creators.tube.coachmark;

public interface SaveClickListener {
    void onSaveClick();
}
