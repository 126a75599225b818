package com.ixverio.maker.creators.tube.customui.player;

/**
 * The clip editor's hold on the preview: ClipTimelineAdapter pauses it when a cut starts, seeks it
 * while the cut knob is dragged and settles it where the knob is let go. Times are on the whole
 * movie's timeline, in ms.
 */
public interface PlayerController {
    void pausePlayer();

    void onCutHeaderMove(long globalTimeMs);

    void onCutHeaderDragUp(long globalTimeMs);
}
