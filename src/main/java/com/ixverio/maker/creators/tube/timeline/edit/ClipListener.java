/*
 * ClipEditor's notices: onClipChanged after a delete, onSeek after a reorder.
 */
package com.ixverio.maker.creators.tube.timeline.edit;

public interface ClipListener {
    void onClipChanged();
    void onSeek(long position);
}
