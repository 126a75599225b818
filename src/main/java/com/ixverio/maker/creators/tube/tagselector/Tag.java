/*
 * One selectable tag: its id (reported by getTagIds), its type, label, on-screen TextView and
 * selected flag. It is compared by identity.
 */
package com.ixverio.maker.creators.tube.tagselector;

import android.widget.TextView;

class Tag
{
    int tagId;
    int tagType;
    TextView view;
    String label;
    boolean selected;

    Tag(int tagId, int type, String label, TextView view) {
        this.tagId = tagId;
        this.tagType = type;
        this.label = label;
        this.view = view;
    }
}
