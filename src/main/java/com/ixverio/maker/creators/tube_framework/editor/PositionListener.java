package com.ixverio.maker.creators.tube_framework.editor;

/**
 * The play position of a PlayerView, in whole seconds. The player reports under onPosition.
 */
public interface PositionListener {
    void onPositionChanged(long seconds);

    default void onPosition(long seconds) {
        onPositionChanged(seconds);
    }
}
