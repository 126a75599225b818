/*
 * Single no-argument callback that cut-tracking code such as CutObserver fires after it settles a
 * clashing cut.
 */
package com.ixverio.maker.creators.tube.editor;

public abstract interface CutConflictListener
{
    public abstract void onCutConflict();
}
