package com.ixverio.maker.creators.tube.editor;

/**
 * The clip and cut edits the timeline asks of the editor.
 */
public interface CutActions {
    void addCutSegment(long startTime, long endTime);

    void removeCutSegment(long startTime);

    void endOpenCutSegment(long time);

    void deleteClip(int position);

    void repositionClip(int from, int to);

    void selectClip(int index);
}
