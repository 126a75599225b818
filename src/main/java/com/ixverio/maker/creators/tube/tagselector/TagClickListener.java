/*
 * Toggles the selected flag of the tag at a fixed index in TagState's shared list, restyles the
 * clicked view, and reports the change to TagState.listener.
 */
package com.ixverio.maker.creators.tube.tagselector;

import android.view.View;

import com.ixverio.maker.creators.tube.R;

final class TagClickListener implements View.OnClickListener {

    private final int index;

    TagClickListener(int index) {
        this.index = index;
    }

    @Override
    public void onClick(View v) {
        // locked is a static field, so one setting halts every tag's click handling at once.
        if(!TagState.locked) {
            TagState.selectedTags.get(index).selected = !TagState.selectedTags.get(index).selected;
            if (TagState.selectedTags.get(index).selected) {
                v.setBackgroundResource(R.drawable.selected_tag_background);
                TagState.listener.onTagSelected(index);
            } else {
                v.setBackgroundResource(R.drawable.unselected_tag_background);
                TagState.listener.onTagDeselected(index);
            }
        }
    }
}
