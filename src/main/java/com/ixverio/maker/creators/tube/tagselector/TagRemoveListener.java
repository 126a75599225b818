/*
 * Handles a selected-tag row's close icon: it reports the tag's tagType to the adapter's
 * removeListener, then removes the row at the captured index.
 */
package com.ixverio.maker.creators.tube.tagselector;

import android.view.View;

class TagRemoveListener implements View.OnClickListener {

    final SelectedTagHolder holder;
    final int index;



    TagRemoveListener(SelectedTagHolder holder, int index) {
        this.holder = holder;
        this.index = index;
    }

    @Override
    public void onClick(View v)
    {
        // The tag must be read before removeTagAt runs, because that call deletes it from the
        // list.
        holder.adapter.removeListener.onTagRemoved(holder.adapter.tags.get(index).tagType);
        holder.adapter.removeTagAt(index);
    }
}
