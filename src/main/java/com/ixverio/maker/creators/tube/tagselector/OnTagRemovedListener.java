/*
 * A callback for a selected tag that has been removed; the caller shown passes the tag's tagType.
 */
package com.ixverio.maker.creators.tube.tagselector;

interface OnTagRemovedListener {
    void onTagRemoved(int tagIndex);
}
